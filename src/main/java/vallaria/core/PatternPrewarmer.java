/*
 * Index of the recipes the server and JEI know, keyed by recipe id. prewarm fills it from the level's
 * recipe manager on the async executor while the server thread reads it through verify, so the index is
 * a concurrent map. Every change bumps a counter that the crafter watches to solve its patterns again.
 */
package vallaria.core;

import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public final class PatternPrewarmer {
    private static final Map<String, ExtractedRecipe> RECIPES = new ConcurrentHashMap<>();
    private static final AtomicInteger VERSION = new AtomicInteger();

    public record ExtractedRecipe(String key, Map<String, Long> inputs, Map<String, Long> outputs,
                                  Set<String> nonConsumedInputs, Map<String, List<String>> inputAlternatives) {
    }

    private PatternPrewarmer() {
    }

    /** Indexes every recipe of the level's recipe manager under its recipe id. */
    public static void prewarm(ServerLevel level) {
        RegistryAccess access = level.m_9598_();
        int added = 0;
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            ExtractedRecipe extracted = extractOne(recipe, access);
            if (extracted != null) {
                RECIPES.put(extracted.key(), extracted);
                added++;
            }
        }
        VERSION.incrementAndGet();
        VallaRia.LOGGER.info("[VallaRia][verify] prewarm indexed recipes={}", added);
    }

    /** Reads a vanilla recipe: each ingredient's first stack as input, the others as its alternatives. */
    public static ExtractedRecipe extractOne(Object recipe, RegistryAccess access) {
        if (!(recipe instanceof Recipe<?> vanilla)) {
            return null;
        }
        try {
            Map<String, Long> inputs = new LinkedHashMap<>();
            Map<String, List<String>> alternatives = new LinkedHashMap<>();
            for (Ingredient ingredient : vanilla.m_7527_()) {
                ItemStack[] items = ingredient.m_43908_();
                if (items.length == 0 || items[0].m_41619_()) {
                    continue;
                }
                String id = KeyIdentifiers.id(AEItemKey.of(items[0]));
                inputs.merge(id, (long) items[0].m_41613_(), Long::sum);
                for (int i = 1; i < items.length; i++) {
                    String alt = KeyIdentifiers.id(AEItemKey.of(items[i]));
                    List<String> list = alternatives.computeIfAbsent(id, k -> new ArrayList<>());
                    if (!list.contains(alt)) {
                        list.add(alt);
                    }
                }
            }
            ItemStack result = vanilla.m_8043_(access == null ? RegistryAccess.f_243945_ : access);
            if (inputs.isEmpty() || result == null || result.m_41619_()) {
                return null;
            }
            Map<String, Long> outputs = Map.of(KeyIdentifiers.id(AEItemKey.of(result)), (long) result.m_41613_());
            return new ExtractedRecipe(vanilla.m_6423_().toString(), inputs, outputs, new LinkedHashSet<>(), alternatives);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Adds the recipes whose key is not indexed yet and returns how many were added. */
    public static int addExternalRecipes(List<ExtractedRecipe> recipes) {
        int added = 0;
        for (ExtractedRecipe recipe : recipes) {
            if (recipe != null && RECIPES.putIfAbsent(recipe.key(), recipe) == null) {
                added++;
            }
        }
        if (added > 0) {
            VERSION.incrementAndGet();
        }
        return added;
    }

    /** True when an indexed recipe can make the outputs from the inputs. */
    public static boolean verify(Map<String, Long> inputs, Map<String, Long> outputs) {
        for (ExtractedRecipe r : RECIPES.values()) {
            if (PatternMatcher.canCraft(inputs, outputs, r.inputs(), r.outputs(), r.inputAlternatives())) {
                return true;
            }
        }
        return false;
    }

    /** Changes whenever the index changes. */
    public static int version() {
        return VERSION.get();
    }

    public static Map<String, ExtractedRecipe> snapshot() {
        return Map.copyOf(RECIPES);
    }
}
