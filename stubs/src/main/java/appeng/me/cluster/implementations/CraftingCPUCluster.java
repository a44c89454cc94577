// Stand-in for Applied Energistics 2 (appeng.me.cluster.implementations): a crafting CPU; its logic holds the job.
package appeng.me.cluster.implementations;

import appeng.api.networking.crafting.ICraftingCPU;
import appeng.crafting.execution.CraftingCpuLogic;

public class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic();
    private final String name;

    /**
     * Built from a name alone with no multiblock behind it, unlike Applied Energistics 2's
     * cluster, which is built from its bounds.
     */
    public CraftingCPUCluster(String name) {
        this.name = name;
    }

    @Override
    public boolean isBusy() {
        return craftingLogic.hasJob();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
