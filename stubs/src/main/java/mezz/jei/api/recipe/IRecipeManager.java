// Stand-in for JEI 15 (mezz.jei.api.recipe.IRecipeManager): lookups over categories and recipes, and a recipe's ingredients.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> recipeType);

    /** The recipe's ingredients by role; null when the category cannot tell them. */
    <T> IRecipeIngredients getRecipeIngredients(IRecipeCategory<T> category, T recipe);
}
