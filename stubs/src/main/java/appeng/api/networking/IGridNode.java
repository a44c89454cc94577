// Stand-in for Applied Energistics 2 (appeng.api.networking): one device's connection to a grid.
package appeng.api.networking;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    /** The grid this node is on; null while it is on none. */
    @Nullable
    IGrid getGrid();

    /** Powered, booted and with its channel: the device may work. */
    boolean isActive();

    boolean isPowered();

    boolean hasGridBooted();

    boolean meetsChannelRequirements();

    @Nullable
    <T> T getService(Class<T> serviceClass);

    /** The object that owns the node (e.g. the block entity). */
    Object getOwner();
}
