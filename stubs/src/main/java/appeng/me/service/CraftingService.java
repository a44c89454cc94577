// Stand-in for Applied Energistics 2 (appeng.me.service): the grid's crafting CPUs and the patterns its provider nodes offer.
package appeng.me.service;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class CraftingService implements ICraftingService {
    private final Set<ICraftingCPU> cpus = new LinkedHashSet<>();
    /** Patterns last read from each provider node. */
    private final Map<IGridNode, List<IPatternDetails>> patterns = new LinkedHashMap<>();
    private MEStorage storage;

    public CraftingService(int cpuCount) {
        for (int i = 0; i < cpuCount; i++) {
            cpus.add(new CraftingCPUCluster("CPU " + (i + 1)));
        }
    }

    /** Called once by the grid. */
    public void setStorage(MEStorage storage) {
        this.storage = storage;
    }

    @Override
    public Set<ICraftingCPU> getCpus() {
        return Collections.unmodifiableSet(cpus);
    }

    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
        ICraftingProvider provider = node.getService(ICraftingProvider.class);
        if (provider == null) {
            patterns.remove(node);
        } else {
            patterns.put(node, List.copyOf(provider.getAvailablePatterns()));
        }
    }

    public void removeNode(IGridNode node) {
        patterns.remove(node);
    }

    /** Every pattern offered on the grid, as last read. */
    public List<IPatternDetails> getPatterns() {
        List<IPatternDetails> all = new ArrayList<>();
        for (List<IPatternDetails> list : patterns.values()) {
            for (IPatternDetails details : list) {
                if (!all.contains(details)) {
                    all.add(details);
                }
            }
        }
        return all;
    }

    /** Providers on active nodes offering an equal pattern, highest priority first. */
    public List<ICraftingProvider> getProviders(IPatternDetails details) {
        List<ICraftingProvider> providers = new ArrayList<>();
        for (Map.Entry<IGridNode, List<IPatternDetails>> e : patterns.entrySet()) {
            ICraftingProvider provider = e.getKey().getService(ICraftingProvider.class);
            if (provider != null && e.getKey().isActive() && e.getValue().contains(details)) {
                providers.add(provider);
            }
        }
        providers.sort(Comparator.comparingInt(ICraftingProvider::getPatternPriority).reversed());
        return providers;
    }

    /** Starts the job on the first free CPU; null when none is free or storage lacks the inputs. */
    @Nullable
    public CraftingCPUCluster submitJob(IPatternDetails pattern, long times) {
        for (ICraftingCPU cpu : cpus) {
            if (!cpu.isBusy() && cpu instanceof CraftingCPUCluster cluster) {
                return cluster.craftingLogic.trySubmitJob(storage, pattern, times) ? cluster : null;
            }
        }
        return null;
    }

    /** One tick of every CPU (called by the grid). */
    public void tick() {
        for (ICraftingCPU cpu : cpus) {
            ((CraftingCPUCluster) cpu).craftingLogic.tickCraftingLogic(storage, this::getProviders);
        }
    }

    /** An amount arrived in storage: it counts against the jobs' awaited outputs, CPU by CPU. */
    public void onItemsInserted(AEKey what, long amount) {
        long left = amount;
        for (ICraftingCPU cpu : cpus) {
            if (left <= 0L) {
                return;
            }
            left -= ((CraftingCPUCluster) cpu).craftingLogic.onItemsInserted(what, left);
        }
    }
}
