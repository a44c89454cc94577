/*
 * Casing block with no block entity that takes part in a crafter's structure. Opening it forwards
 * the menu of an adjacent formed crafter. Placement, removal and neighbour changes ask
 * ProxyCrafterBlock to recheck nearby crafters, and on the other side they refresh the render of
 * the surrounding cells.
 */
package vallaria.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

public class ProxyCasingBlock extends Block {
    public ProxyCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // Looks at the six face neighbours in Direction.values() order. The first formed proxy
        // found supplies the menu; if none is formed, no menu opens.
        for (Direction direction : Direction.values()) {
            if (level.m_7702_(pos.m_121945_(direction)) instanceof RecursiveProxyBlockEntity proxy && proxy.isFormed()) {
                return proxy;
            }
        }
        return null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        MenuProvider provider = m_7246_(state, level, pos);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && provider instanceof RecursiveProxyBlockEntity proxy) {
            NetworkHooks.openScreen(serverPlayer, proxy, proxy::writeClientMenuData);
        }
        return provider == null ? InteractionResult.PASS : InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        ProxyCrafterBlock.recheckFormationNear(level, pos);
        refreshClientModel(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.m_6810_(state, level, pos, newState, movedByPiston);
        if (!state.m_60713_(newState.m_60734_())) {
            ProxyCrafterBlock.recheckFormationNear(level, pos);
        }
        refreshClientModel(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                        boolean movedByPiston) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Any neighbour change can join a crafter to this casing or break it off, so every crafter
        // in range is rechecked.
        ProxyCrafterBlock.recheckFormationNear(level, pos);
        refreshClientModel(level, pos);
    }

    /**
     * recheckFormationNear does nothing when level.f_46443_ is set, and this method does nothing
     * when it is clear, so each event runs only one of the two. The nested supplier keeps
     * RenderRefresher from loading outside the client dist.
     */
    private static void refreshClientModel(Level level, BlockPos pos) {
        if (!level.f_46443_) {
            return;
        }
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RenderRefresher.refresh(level, pos));
    }
}
