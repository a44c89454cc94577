// Stand-in for Applied Energistics 2 (appeng.api.networking.crafting): a grid node service offering patterns and taking pushes.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;

import java.util.List;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    default int getPatternPriority() {
        return 0;
    }

    /** Takes one craft's inputs (one counter per pattern input); false leaves the inputs with the caller. */
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Asks the node's grid to read the provider's patterns again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        IGrid grid = managedNode.getGrid();
        if (grid != null) {
            grid.getCraftingService().refreshNodeCraftingProvider(managedNode.getNode());
        }
    }
}
