// Stand-in for Applied Energistics 2 (appeng.api.networking.crafting): the grid's crafting CPUs and pattern providers.
package appeng.api.networking.crafting;

import appeng.api.networking.IGridNode;

import java.util.Set;

public interface ICraftingService {
    Set<ICraftingCPU> getCpus();

    /** Re-reads the patterns the node's crafting provider offers. */
    void refreshNodeCraftingProvider(IGridNode node);
}
