// Stand-in for JEI 15's runtime (mezz.jei.library): holds categories and their recipes; the host (or plugins) fill it.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeIngredients;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.world.item.ItemStack;

public class RecipeManager implements IRecipeManager, IRecipeCategoryRegistration, IRecipeRegistration {
    private final Map<RecipeType<?>, Entry<?>> entries = new LinkedHashMap<>();

    private static final class Entry<T> {
        final IRecipeCategory<T> category;
        final List<T> recipes = new ArrayList<>();
        Function<T, Map<RecipeIngredientRole, List<ItemStack>>> reader;

        Entry(IRecipeCategory<T> category) {
            this.category = category;
        }
    }

    /** Host entry point: a category, its recipes and how to read a recipe's ingredients (null: it cannot tell). */
    public <T> void addCategory(IRecipeCategory<T> category, List<T> recipes,
                                Function<T, Map<RecipeIngredientRole, List<ItemStack>>> reader) {
        addRecipeCategories(category);
        addRecipes(category.getRecipeType(), recipes);
        setIngredientReader(category.getRecipeType(), reader);
    }

    public <T> void setIngredientReader(RecipeType<T> type, Function<T, Map<RecipeIngredientRole, List<ItemStack>>> reader) {
        entry(type).reader = reader;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... categories) {
        for (IRecipeCategory<?> category : categories) {
            if (entries.containsKey(category.getRecipeType())) {
                throw new IllegalArgumentException("Recipe category registered twice: " + category.getRecipeType().getUid());
            }
            entries.put(category.getRecipeType(), new Entry<>(category));
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        entry(recipeType).recipes.addAll(recipes);
    }

    @SuppressWarnings("unchecked")
    private <T> Entry<T> entry(RecipeType<T> type) {
        Entry<T> entry = (Entry<T>) entries.get(type);
        if (entry == null) {
            throw new IllegalArgumentException("No recipe category for " + type.getUid());
        }
        return entry;
    }

    @Override
    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new IRecipeCategoriesLookup() {
            @Override
            public IRecipeCategoriesLookup includeHidden() {
                // Nothing can be hidden in this stub, so this returns the same lookup and changes
                // nothing; in JEI, lookups leave out hidden categories unless it is called.
                return this;
            }

            @Override
            public Stream<IRecipeCategory<?>> get() {
                List<IRecipeCategory<?>> categories = new ArrayList<>();
                entries.values().forEach(entry -> categories.add(entry.category));
                return categories.stream();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> recipeType) {
        Entry<T> entry = (Entry<T>) entries.get(recipeType);
        List<T> recipes = entry == null ? List.of() : List.copyOf(entry.recipes);
        return new IRecipeLookup<T>() {
            @Override
            public IRecipeLookup<T> includeHidden() {
                // As with categories, no recipe is ever hidden here, so including hidden ones
                // changes nothing.
                return this;
            }

            @Override
            public Stream<T> get() {
                return recipes.stream();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> IRecipeIngredients getRecipeIngredients(IRecipeCategory<T> category, T recipe) {
        Entry<T> entry = (Entry<T>) entries.get(category.getRecipeType());
        if (entry == null || entry.reader == null) {
            return null;
        }
        Map<RecipeIngredientRole, List<ItemStack>> stacks = entry.reader.apply(recipe);
        return stacks == null ? null : new RecipeIngredients(stacks);
    }
}
