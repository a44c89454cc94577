// Stand-in for JEI 15 (mezz.jei.api.ingredients.ITypedIngredient): one ingredient value (an ItemStack here).
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
