// Stand-in for Applied Energistics 2 (appeng.blockentity.grid): a block entity owning one grid node (taken off its grid when removed).
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AENetworkBlockEntity extends AEBaseBlockEntity {
    private final IManagedGridNode mainNode;

    public AENetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.mainNode = new ManagedGridNode(this);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    /** The node while it is active, else null. */
    @Nullable
    public IGridNode getActionableNode() {
        IGridNode node = mainNode.getNode();
        return node != null && node.isActive() ? node : null;
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        mainNode.destroy();
    }
}
