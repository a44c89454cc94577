// Stand-in for JEI 15's runtime (mezz.jei.library): one ingredient value.
package mezz.jei.library.recipes;

import mezz.jei.api.ingredients.ITypedIngredient;

public record TypedIngredient<T>(T ingredient) implements ITypedIngredient<T> {
    @Override
    public T getIngredient() {
        return ingredient;
    }
}
