// Stand-in for JEI 15 (mezz.jei.api.runtime.IJeiRuntime): what JEI offers plugins once it runs.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
}
