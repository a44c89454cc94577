// Stand-in for JEI 15 (mezz.jei.api.recipe.IRecipeCategoriesLookup): a query over the registered categories.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoriesLookup {
    IRecipeCategoriesLookup includeHidden();

    Stream<IRecipeCategory<?>> get();
}
