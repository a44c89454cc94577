// Stand-in for JEI 15 (mezz.jei.api.recipe.category.IRecipeCategory): one kind of recipe JEI shows.
package mezz.jei.api.recipe.category;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
}
