/*
 * Harvests recipes from JEI once its runtime is available and hands them to PatternPrewarmer as
 * external recipes. The harvest walks every recipe category, hidden ones included, and every
 * recipe in each category. Each recipe is first read through JEI's ingredient roles, found by
 * reflection. If that path yields nothing usable, it falls back to PatternPrewarmer.extractOne.
 * Failures are swallowed at the call, category, recipe and role levels, so one bad entry never
 * stops the rest.
 */
package com.vallaria.compat;

import vallaria.core.KeyIdentifiers;
import vallaria.core.PatternPrewarmer;

import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class JeiRecipeHarvester implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("vallaria", "jei_harvester");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        try {
            // The count comes from addExternalRecipes, and the info line is logged only when it is
            // positive.
            int added = harvestExtraRecipes(runtime);
            if (added > 0) {
                VallaRia.LOGGER.info("[VallaRia][verify] JEI harvest extra recipes={}", added);
            }
        } catch (Throwable t) {
            // Catching Throwable rather than Exception also swallows errors such as missing
            // classes or methods, and logs them only at debug level.
            VallaRia.LOGGER.debug("[VallaRia][verify] JEI harvest failed", t);
        }
    }

    private static int harvestExtraRecipes(IJeiRuntime runtime) {
        IRecipeManager manager = runtime.getRecipeManager();
        List<PatternPrewarmer.ExtractedRecipe> extras = new ArrayList<>();
        // The index advances only when a recipe is extracted, and it runs across all categories,
        // so keys stay unique. If the first category yields 3 recipes, the next category starts at
        // index 3.
        int index = 0;
        for (IRecipeCategory<?> category : manager.createRecipeCategoryLookup().includeHidden().get().toList()) {
            if (category == null) {
                continue;
            }
            // A failure inside one category skips the rest of that category's recipes, keeps those
            // already added, and moves on to the next category.
            try {
                for (Object recipe : manager.createRecipeLookup(category.getRecipeType()).includeHidden().get().toList()) {
                    if (recipe == null) {
                        continue;
                    }
                    PatternPrewarmer.ExtractedRecipe extracted = buildRecipe(manager, category, recipe, index);
                    if (extracted != null) {
                        extras.add(extracted);
                        index++;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return PatternPrewarmer.addExternalRecipes(extras);
    }

    private static PatternPrewarmer.ExtractedRecipe buildRecipe(
        IRecipeManager manager,
        IRecipeCategory<?> category,
        Object recipe,
        int index) {
        // A recipe type uid of minecraft:crafting at index 5 gives the key
        // vallaria:jei/minecraft_crafting/5.
        String key = "vallaria:jei/"
                + category.getRecipeType().getUid().toString().replace(':', '_')
                + "/" + index;
        try {
            // The method is looked up reflectively. If it is absent or throws, control drops to
            // the generic extractor below.
            Object ingredients = IRecipeManager.class
                    .getMethod("getRecipeIngredients", IRecipeCategory.class, Object.class)
                    .invoke(manager, category, recipe);
            if (ingredients != null) {
                Map<String, Long> inputs = new LinkedHashMap<>();
                Map<String, Long> outputs = new LinkedHashMap<>();
                LinkedHashSet<String> nonConsumed = new LinkedHashSet<>();
                // Catalysts go into the same inputs map. An id that is both an input and a
                // catalyst has its amounts summed, and the whole id is still marked non-consumed.
                collectIngredients(ingredients, "INPUT", inputs, null);
                collectIngredients(ingredients, "OUTPUT", outputs, null);
                // Catalysts count as inputs but are not consumed
                collectIngredients(ingredients, "CATALYST", inputs, nonConsumed);
                // A role result that lacks inputs or outputs does not end the attempt; it falls
                // through to the generic extractor.
                if (!inputs.isEmpty() && !outputs.isEmpty()) {
                    // The JEI path records no input alternatives, so an empty map is passed.
                    return new PatternPrewarmer.ExtractedRecipe(key, inputs, outputs, nonConsumed, Map.of());
                }
            }
        } catch (Throwable ignored) {
        }
        // Fall back to the generic recipe extractor
        try {
            // This path is reached when reflection threw or when the role-based maps came back
            // empty.
            PatternPrewarmer.ExtractedRecipe extracted = PatternPrewarmer.extractOne(recipe, null);
            if (extracted == null
                || extracted.inputs() == null
                || extracted.inputs().isEmpty()
                || extracted.outputs() == null
                || extracted.outputs().isEmpty()) {
                return null;
            }
            // The extracted data is kept, but its key is replaced with the JEI-style key so it
            // follows the same naming and index as the first path.
            return new PatternPrewarmer.ExtractedRecipe(
                key,
                extracted.inputs(),
                extracted.outputs(),
                extracted.nonConsumedInputs(),
                extracted.inputAlternatives());
        } catch (Throwable ignored) {
        }
        // Null means both paths failed, and the caller then leaves the index unchanged.
        return null;
    }

    /**
     * Resolves the RecipeIngredientRole constant by name, asks the holder for that role's
     * ingredients, and unwraps each one with getIngredient. Only ItemStack values that pass the
     * stack check contribute; other ingredient kinds are ignored. Duplicate ids are summed, so two
     * slots each holding 1 of an item give 2. An exception ends collection for that role but keeps
     * the entries already merged.
     */
    private static void collectIngredients(
        Object ingredientHolder,
        String role,
        Map<String, Long> target,
        LinkedHashSet<String> nonConsumed) {
        try {
            Class<?> roleClass = Class.forName("mezz.jei.api.recipe.RecipeIngredientRole");
            Object roleValue = roleClass.getField(role).get(null);
            Object raw = ingredientHolder.getClass()
                    .getMethod("getIngredients", roleClass)
                    .invoke(ingredientHolder, roleValue);
            // Any result other than a List leaves the target map untouched.
            if (!(raw instanceof List<?> ingredients)) {
                return;
            }
            for (Object ingredient : ingredients) {
                Object value = ingredient.getClass().getMethod("getIngredient").invoke(ingredient);
                String id = null;
                long amount = 1L;
                if (value instanceof ItemStack stack && !stack.m_41619_()) {
                    id = KeyIdentifiers.id(AEItemKey.of(stack));
                    // The amount is floored at 1, so a stack count of 0 still counts as one.
                    amount = Math.max(1L, stack.m_41613_());
                }
                if (id != null) {
                    target.merge(id, amount, Long::sum);
                    if (nonConsumed != null) {
                        nonConsumed.add(id);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
