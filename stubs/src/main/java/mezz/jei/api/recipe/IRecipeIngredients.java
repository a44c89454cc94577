// Stand-in for JEI (mezz.jei.api.recipe): the ingredients of one recipe, by role, as JeiRecipeHarvester reads them.
package mezz.jei.api.recipe;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IRecipeIngredients {
    List<ITypedIngredient<?>> getIngredients(RecipeIngredientRole role);
}
