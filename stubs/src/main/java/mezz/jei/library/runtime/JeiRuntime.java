// Stand-in for JEI 15's runtime (mezz.jei.library): starts the @JeiPlugin classes against a recipe manager.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.recipes.RecipeManager;

public class JeiRuntime implements IJeiRuntime {
    private final IRecipeManager recipeManager;

    public JeiRuntime(IRecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * Host entry point: makes each class marked @JeiPlugin, lets it register categories and recipes into the
     * manager, then hands every plugin the runtime. Classes without the mark are skipped.
     */
    public static JeiRuntime start(RecipeManager manager, Class<?>... pluginClasses) {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : pluginClasses) {
            if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                try {
                    plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create JEI plugin " + type.getName(), e);
                }
            }
        }
        plugins.forEach(plugin -> plugin.registerCategories(manager));
        plugins.forEach(plugin -> plugin.registerRecipes(manager));
        JeiRuntime runtime = new JeiRuntime(manager);
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
        return runtime;
    }
}
