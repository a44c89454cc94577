/*
 * Checks what mod loading leaves in place once the Host is up. This covers registries and the
 * network channel, pattern decoding, the welcome message and the creative tab. It also covers the
 * recipe index PatternPrewarmer builds from server and JEI recipes and how verify matches amounts
 * against it. Most tests only read state set up when the host starts. The config and watchdog
 * tests redirect global state, the config directory, System.err and the planning thresholds, and
 * restore it in finally blocks so the tests after them see the defaults.
 */
package com.vallaria.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaria.example.Host;

import vallaria.core.ModRegistries;
import vallaria.core.PatternPrewarmer;
import vallaria.core.PlanningWatchdog;
import vallaria.core.ProxySnapshotPacket;
import vallaria.core.RecursionItems;
import vallaria.core.RecursivePatternDetails;
import vallaria.core.RecursiveCrafterConfig;
import vallaria.core.RecursiveProxyBlockEntity;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.me.GridNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, setup, recipe index, item decoding, tab, config and the planning watchdog. */
class LoadingJobsTest {
    private final Host host = Host.get();

    @Test
    void modRegistersItsConfigEntriesAndChannel() {
        // The mod's common config is the first registered config file.
        assertEquals("vallaria-common.toml", ModLoadingContext.get().configs().get(0).getFileName());
        for (String id : List.of("recursive_proxy_crafter", "recursive_proxy_casing", "recursive_pattern")) {
            // The id doubles as the failure message, naming the missing entry.
            assertTrue(BuiltInRegistries.f_257033_.containsKey(new ResourceLocation("vallaria", id)), id);
        }
        assertEquals(ModRegistries.PROXY_CASING_BLOCK.get(), BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("vallaria", "recursive_proxy_casing")));
        assertEquals(new ResourceLocation("vallaria", "recursive_proxy_crafter"),
                BuiltInRegistries.f_257049_.m_7981_(ModRegistries.PROXY_CRAFTER_BLOCK_ENTITY.get()));
        assertEquals(ModRegistries.PROXY_CRAFTER_MENU.get(), BuiltInRegistries.f_256818_.m_7745_(new ResourceLocation("vallaria", "recursive_proxy_crafter")));
        assertEquals(ModRegistries.MOD_TAB.get(), BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("vallaria", "vallaria")));
        // The main channel carries exactly one message type.
        assertEquals(List.of(ProxySnapshotPacket.class),
                NetworkRegistry.getChannel(new ResourceLocation("vallaria", "main")).getMessageTypes());
    }

    @Test
    void commonSetupRegistersTheDecoder() {
        // A decoder registered during setup is what turns the recursive pattern item into
        // RecursivePatternDetails.
        assertInstanceOf(RecursivePatternDetails.class, PatternDetailsHelper.decodePattern(host.recursivePattern(true), host.level));
    }

    @Test
    void welcomeIsYellowTextFromTheLangFile() {
        // The first message the player received is the welcome.
        Component welcome = host.player.receivedMessages.get(0);
        assertTrue(welcome.getString().startsWith("VallaRia is loaded"));
        assertEquals(0xFFFF55, welcome.m_7383_().m_131135_().m_131265_());
    }

    @Test
    void prewarmIndexesTheServerRecipesUnderTheirIds() {
        PatternPrewarmer.ExtractedRecipe recipe = PatternPrewarmer.snapshot().get("example:stone_and_gravel");
        assertEquals(Map.of("item:minecraft:stone", 1L, "item:minecraft:gravel", 1L), recipe.inputs());
        assertEquals(Map.of("item:minecraft:cobblestone", 1L), recipe.outputs());
        // Gravel is listed as an accepted alternative for the sand input.
        assertEquals(Map.of("item:minecraft:sand", List.of("item:minecraft:gravel")),
                PatternPrewarmer.snapshot().get("example:sand_to_glass").inputAlternatives());
    }

    @Test
    void jeiRecipesAreAddedThroughBothPaths() {
        // One recipe from each JEI path is indexed.
        assertEquals(2, host.jeiIndexed);
        assertEquals(Map.of("item:minecraft:stone", 1L, "item:minecraft:flint", 1L),
                PatternPrewarmer.snapshot().get("vallaria:jei/example_sifting/0").outputs());
        assertEquals(Map.of("item:minecraft:gravel", 1L), PatternPrewarmer.snapshot().get("vallaria:jei/minecraft_crafting/1").inputs());
    }

    @Test
    void prewarmerVerifiesPatternsAgainstKnownRecipes() {
        // verify accepts whole multiples of a known recipe: two stone and two gravel for two
        // cobblestone is twice example:stone_and_gravel.
        assertTrue(PatternPrewarmer.verify(Map.of("item:minecraft:stone", 2L, "item:minecraft:gravel", 2L),
                Map.of("item:minecraft:cobblestone", 2L)));
        // Gravel alone to glass passes through the sand-to-glass recipe's gravel alternative.
        assertTrue(PatternPrewarmer.verify(Map.of("item:minecraft:gravel", 1L), Map.of("item:minecraft:glass", 1L)));
        // One stone and one gravel for two cobblestone is refused, because only the output is
        // doubled.
        assertTrue(!PatternPrewarmer.verify(Map.of("item:minecraft:stone", 1L, "item:minecraft:gravel", 1L),
                Map.of("item:minecraft:cobblestone", 2L)));
        int version = PatternPrewarmer.version();
        // Re-adding a recipe that is already indexed adds zero and leaves the version unchanged.
        assertEquals(0, PatternPrewarmer.addExternalRecipes(List.of(PatternPrewarmer.snapshot().get("example:sand_to_glass"))));
        assertEquals(version, PatternPrewarmer.version());
        assertNull(PatternPrewarmer.extractOne("not a recipe", null));
    }

    @Test
    void recursivePatternItemsDecodeOnlyWithValidNetData() {
        RecursivePatternDetails details = (RecursivePatternDetails) PatternDetailsHelper.decodePattern(host.recursivePattern(true), host.level);
        assertEquals(List.of(Host.stack(host.flint, 1)), List.of(details.getOutputs()));
        assertTrue(details.isNet());
        assertTrue(PatternDetailsHelper.isEncodedPattern(host.recursivePattern(true)));
        // The flag passed to recursivePattern decides whether the item counts as an encoded
        // pattern.
        assertTrue(!PatternDetailsHelper.isEncodedPattern(host.recursivePattern(false)));
        ItemStack empty = new ItemStack(RecursionItems.RECURSIVE_PATTERN.get());
        // A recursive pattern item with no data decodes to null.
        assertNull(PatternDetailsHelper.decodePattern(empty, host.level));
    }

    @Test
    void creativeTabListsTheCrafterAndCasing() {
        CreativeModeTab tab = ModRegistries.MOD_TAB.get();
        // Display items must be built before they are read, and they come out crafter first, then
        // casing.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals(List.of(ModRegistries.PROXY_CRAFTER_ITEM.get(), ModRegistries.PROXY_CASING_ITEM.get()),
                tab.m_261235_().stream().map(ItemStack::m_41720_).collect(Collectors.toList()));
        assertEquals("VallaRia", tab.m_40786_().getString());
    }

    @Test
    void configFileValuesTakeEffect(@TempDir Path dir) throws Exception {
        // "minecraft:nothing" is not a known item, so extraCosts keeps only two sand.
        Files.writeString(dir.resolve("vallaria-common.toml"), """
                [recursive_proxy_crafter]
                patternSlots = 4
                idlePowerAe = 8.0
                extraCosts = ["minecraft:sand=2", "minecraft:nothing=1"]
                craftPowerAe = 10.0
                craftPowerFe = 20
                SKYMirrorCalculationMode = true
                """);
        Path before = ModConfig.configDir;
        // Config loading is pointed at the temp directory before register reads it.
        ModConfig.configDir = dir;
        try {
            RecursiveCrafterConfig.register();
            // A crafter built after the reload picks up the new slot count and idle power.
            RecursiveProxyBlockEntity crafter = host.crafter(host.buildStructure());
            assertEquals(4, crafter.patternInventory().m_6643_());
            assertEquals(8.0, ((GridNode) crafter.getMainNode().getNode()).getIdlePowerUsage());
            assertEquals(List.of(new GenericStack(AEItemKey.of(host.sand), 2)), RecursiveCrafterConfig.extraCosts());
            assertEquals(10.0, RecursiveCrafterConfig.craftPowerAe());
            assertEquals(20, RecursiveCrafterConfig.craftPowerFe());
            assertTrue(RecursiveCrafterConfig.SKYMirrorCalculationMode());
        } finally {
            ModConfig.configDir = before;
            // Registering again after the directory is restored reloads the usual values, and the
            // nine slots asserted below show the override is gone.
            RecursiveCrafterConfig.register();
        }
        assertEquals(9, RecursiveCrafterConfig.patternSlots());
    }

    @Test
    void slowPlanningIsReportedThroughTheModLogger() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is swapped out because the mod logger's warning is read back from there.
        System.setErr(new PrintStream(captured, true));
        try {
            // The thresholds are lowered so that even this short solve is reported as slow.
            PlanningWatchdog.setThresholds(0, 4_000);
            RecursiveProxyBlockEntity crafter = host.crafter(host.buildStructure());
            host.tickUntil(crafter::isSolveComplete);
        } finally {
            System.setErr(err);
            PlanningWatchdog.resetThresholds();
        }
        assertTrue(captured.toString().contains("WARN com.vallaria.VallaRia - SLOW planning completed"), captured.toString());
    }
}
