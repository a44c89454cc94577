// Stand-in for JEI 15 (mezz.jei.api.registration.IRecipeCategoryRegistration): where plugins add categories.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... categories);
}
