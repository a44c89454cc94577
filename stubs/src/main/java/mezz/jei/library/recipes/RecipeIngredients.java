// Stand-in for JEI 15's runtime (mezz.jei.library): the ingredients of one recipe, by role.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IRecipeIngredients;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

public final class RecipeIngredients implements IRecipeIngredients {
    private final Map<RecipeIngredientRole, List<ITypedIngredient<?>>> byRole = new EnumMap<>(RecipeIngredientRole.class);

    public RecipeIngredients(Map<RecipeIngredientRole, List<ItemStack>> stacks) {
        stacks.forEach((role, list) -> {
            List<ITypedIngredient<?>> typed = new ArrayList<>();
            for (ItemStack stack : list) {
                typed.add(new TypedIngredient<>(stack));
            }
            byRole.put(role, List.copyOf(typed));
        });
    }

    @Override
    public List<ITypedIngredient<?>> getIngredients(RecipeIngredientRole role) {
        return byRole.getOrDefault(role, List.of());
    }
}
