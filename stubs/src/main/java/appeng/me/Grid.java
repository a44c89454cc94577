// Stand-in for Applied Energistics 2 (appeng.me): an ME network the host builds: storage, power, crafting CPUs and nodes; the host ticks it.
package appeng.me;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class Grid implements IGrid {
    private final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final CraftingService crafting;
    private final StorageService storage;
    private final EnergyService energy;

    /**
     * @param storageCapacity total amount (of all keys together) the storage holds
     * @param storedPower     AE power stored at the start (the store holds at most Double.MAX_VALUE)
     * @param cpuCount        crafting CPUs
     */
    public Grid(long storageCapacity, double storedPower, int cpuCount) {
        this.crafting = new CraftingService(cpuCount);
        this.storage = new StorageService(storageCapacity, crafting);
        this.energy = new EnergyService(storedPower, Double.MAX_VALUE);
        crafting.setStorage(storage);
    }

    @Override
    public StorageService getStorageService() {
        return storage;
    }

    @Override
    public EnergyService getEnergyService() {
        return energy;
    }

    @Override
    public CraftingService getCraftingService() {
        return crafting;
    }

    @Override
    public Collection<IGridNode> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    /** Puts the node on this grid (off any other) and reads its crafting provider's patterns. */
    public void addNode(IGridNode node) {
        GridNode gridNode = (GridNode) node;
        if (gridNode.getGrid() instanceof Grid other && other != this) {
            other.removeNode(gridNode);
        }
        gridNode.setGrid(this);
        nodes.add(gridNode);
        crafting.refreshNodeCraftingProvider(gridNode);
    }

    public void removeNode(IGridNode node) {
        if (nodes.remove(node)) {
            ((GridNode) node).setGrid(null);
            crafting.removeNode(node);
        }
    }

    /** Starts a crafting job of {@code times} runs of the pattern on a free CPU (inputs move from storage into it). */
    @Nullable
    public CraftingCPUCluster submitJob(IPatternDetails pattern, long times) {
        return crafting.submitJob(pattern, times);
    }

    /** One server tick: pay the nodes' idle power, then let every CPU push. */
    public void tick() {
        double idle = 0.0;
        for (IGridNode node : nodes) {
            idle += ((GridNode) node).getIdlePowerUsage();
        }
        energy.payIdle(idle);
        crafting.tick();
    }
}
