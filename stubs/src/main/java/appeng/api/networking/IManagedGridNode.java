// Stand-in for Applied Energistics 2 (appeng.api.networking): the grid node a device owns, configured before it joins a grid.
package appeng.api.networking;

import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IGridNode getNode();

    /** The grid, or null while the node is on none. */
    @Nullable
    IGrid getGrid();

    boolean isActive();

    boolean isOnline();

    boolean isPowered();

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    IManagedGridNode setTagName(String tagName);

    /** Takes the node off its grid. */
    void destroy();
}
