// Stand-in for Applied Energistics 2 (appeng.me): the managed node a device owns; the host puts its node on a grid with Grid.addNode.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public class ManagedGridNode implements IManagedGridNode {
    private final GridNode node;

    public ManagedGridNode(Object owner) {
        // The node exists from construction on. Applied Energistics 2's managed node creates its
        // node only when create is called and returns null before that.
        this.node = new GridNode(owner);
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    @Nullable
    public IGrid getGrid() {
        return node.getGrid();
    }

    @Override
    public boolean isActive() {
        return node.isActive();
    }

    @Override
    public boolean isOnline() {
        return node.isActive();
    }

    @Override
    public boolean isPowered() {
        return node.isPowered();
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        node.setIdlePowerUsage(usagePerTick);
        return this;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        node.addService(serviceClass, service);
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        node.setInWorld(inWorld);
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike visual) {
        node.setVisualRepresentation(visual);
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        node.setTagName(tagName);
        return this;
    }

    @Override
    public void destroy() {
        if (node.getGrid() instanceof Grid grid) {
            grid.removeNode(node);
        }
    }
}
