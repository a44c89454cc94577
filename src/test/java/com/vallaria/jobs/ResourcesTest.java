/*
 * Checks the shipped resource files against the code and registries. Translation keys found in the
 * main sources, and each vallaria item's description id, must be in en_us.json. Each vallaria item
 * needs its blockstate, model and texture files, and the services file must let TooltipProviders
 * find RecursionTooltipProvider. `json` loads a classpath resource as a JSON object and fails with
 * the path when it is absent. `assertModel` checks a model's textures and recurses into parents
 * inside the vallaria namespace.
 */
package com.vallaria.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallaria.compat.RecursionTooltipProvider;
import com.vallaria.example.Host;

import appeng.integration.modules.igtooltip.TooltipProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

/** The resources the jobs read: translations, models, textures and the tooltip provider's services file. */
class ResourcesTest {
    /**
     * Matches quoted literals that start with message, itemGroup, gui, block or item followed by
     * ".vallaria", or that start with "vallaria.jade." and have at least one more character. Group
     * 1 is the key without quotes, so "gui.vallaria.status" yields gui.vallaria.status.
     */
    private static final Pattern KEY = Pattern.compile("\"((?:message|itemGroup|gui|block|item)\\.vallaria[a-z_.]*|vallaria\\.jade\\.[a-z_.]+)\"");

    private static JsonObject json(String path) throws IOException {
        InputStream in = ResourcesTest.class.getResourceAsStream("/" + path);
        // The path is the failure message, so a missing resource is named before any parse is
        // tried.
        assertNotNull(in, path);
        try (in) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void everyTranslationKeyInTheCodeIsInTheLangFile() throws IOException {
        JsonObject lang = json("assets/vallaria/lang/en_us.json");
        List<String> missing = new ArrayList<>();
        // The main sources are read from a path relative to the working directory, one level up.
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher matcher = KEY.matcher(Files.readString(file));
                while (matcher.find()) {
                    if (!lang.has(matcher.group(1))) {
                        missing.add(file.getFileName() + ": " + matcher.group(1));
                    }
                }
            }
        }
        // The host is started so the item registry is filled before it is walked.
        Host.get();
        for (ResourceLocation id : BuiltInRegistries.f_257033_.keySet()) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            // Only vallaria items are checked, and each needs a lang entry under its description
            // id.
            if (id.m_135827_().equals("vallaria") && !lang.has(item.m_5524_())) {
                missing.add(item.m_5524_());
            }
        }
        // Comparing with an empty list prints every missing key at once.
        assertEquals(List.of(), missing);
    }

    @Test
    void everyBlockAndItemHasItsModelsAndTextures() throws IOException {
        Host.get();
        for (ResourceLocation id : BuiltInRegistries.f_257033_.keySet()) {
            if (!id.m_135827_().equals("vallaria")) {
                continue;
            }
            if (BuiltInRegistries.f_257033_.m_7745_(id) instanceof BlockItem) {
                // Every variant's model is checked for block items, and every vallaria item also
                // needs its own item model.
                JsonObject variants = json("assets/vallaria/blockstates/" + id.m_135815_() + ".json").getAsJsonObject("variants");
                variants.entrySet().forEach(v -> assertModel(v.getValue().getAsJsonObject().get("model").getAsString()));
            }
            assertModel("vallaria:item/" + id.m_135815_());
        }
    }

    private static void assertModel(String model) {
        ResourceLocation location = new ResourceLocation(model);
        try {
            JsonObject json = json("assets/" + location.m_135827_() + "/models/" + location.m_135815_() + ".json");
            if (json.has("textures")) {
                json.getAsJsonObject("textures").entrySet().forEach(t -> {
                    ResourceLocation texture = new ResourceLocation(t.getValue().getAsString());
                    assertNotNull(ResourcesTest.class.getResource("/assets/" + texture.m_135827_() + "/textures/" + texture.m_135815_() + ".png"),
                            texture.toString());
                });
            }
            // Parents outside the vallaria namespace are not followed.
            if (json.has("parent") && json.get("parent").getAsString().startsWith("vallaria:")) {
                assertModel(json.get("parent").getAsString());
            }
        } catch (IOException e) {
            // An unreadable model is reported as a failure that names the model.
            throw new AssertionError(model, e);
        }
    }

    @Test
    void tooltipApiFindsTheProviderThroughTheServicesFile() {
        assertTrue(TooltipProviders.load().getProviders().stream().anyMatch(p -> p instanceof RecursionTooltipProvider));
    }
}
