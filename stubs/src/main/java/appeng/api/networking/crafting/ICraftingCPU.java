// Stand-in for Applied Energistics 2 (appeng.api.networking.crafting): a crafting CPU of the grid.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    /** True while a job runs on it. */
    boolean isBusy();
}
