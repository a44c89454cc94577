/*
 * Defines the crafter block that owns a RecursiveProxyBlockEntity: it stores a horizontal FACING,
 * opens the entity's menu, ticks it when level.f_46443_ is clear, and imports settings from the
 * placed stack. It also drives structure formation. Crafter events, and casing events through
 * recheckFormationNear, call recheckAt, which has the entity rerun recheckFormation. recheckAt
 * leaves repeats within one tick value to the entity's next tick, using the static lastCheckTick
 * and checkedPositions, so a burst of events touching one crafter in a single tick triggers one
 * recheck at once and one more after the burst.
 */
package vallaria.core;

import appeng.util.SettingsFrom;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ProxyCrafterBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Built once when the class loads and reused by every call to recheckFormationNear.
     */
    private static final int[][] NEIGHBOR_OFFSETS = buildNeighborOffsets();

    /**
     * Long.MIN_VALUE makes the first call to markChecked always see a new tick and clear the set.
     */
    private static long lastCheckTick = Long.MIN_VALUE;
    /**
     * Holds positions packed by m_121878_ that were already rechecked during lastCheckTick.
     */
    private static final Set<Long> checkedPositions = new HashSet<>();

    public ProxyCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New crafters default to FACING NORTH until placement picks a direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Settings are imported only when the stack passes the m_41782_ check; a placer that is
        // not a player is passed as null.
        if (level.m_7702_(pos) instanceof RecursiveProxyBlockEntity proxy && stack.m_41782_()) {
            proxy.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.m_41783_(),
                    placer instanceof Player player ? player : null);
            proxy.m_6596_();
        }
        // m_6807_ also calls recheckAt for this position, but if both calls happen in the same
        // tick the per-tick set lets only the first one run at once.
        recheckAt(level, pos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RecursiveProxyBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // Any block entity here that is a MenuProvider is returned, not only a proxy.
        return level.m_7702_(pos) instanceof MenuProvider menuProvider ? menuProvider : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof RecursiveProxyBlockEntity proxy) {
            MenuProvider provider = state.m_60750_(level, pos);
            if (provider != null) {
                // writeClientMenuData fills the extra buffer that the ProxyMenu factory reads on
                // the other side. If no provider is found, no screen opens.
                NetworkHooks.openScreen(serverPlayer, provider, proxy::writeClientMenuData);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                  BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker is returned where level.f_46443_ is set, so serverTick runs only on the other
        // side. The returned ticker checks the entity type itself because it is handed out for any
        // type.
        if (level.f_46443_) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof RecursiveProxyBlockEntity proxy) {
                proxy.serverTick();
            }
        };
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                        BlockState oldState,
                        boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        recheckAt(level, pos);
        refreshClientAt(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                        BlockState newState,
                        boolean movedByPiston) {
        super.m_6810_(state, level, pos, newState, movedByPiston);
        if (!state.m_60713_(newState.m_60734_())) {
            // A removed crafter can change the structures of the crafters around it, so every
            // nearby position is rechecked; recheckAt skips positions that no longer hold a
            // crafter.
            recheckFormationNear(level, pos);
        }
        refreshClientAt(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos,
                        Block neighborBlock, BlockPos neighborPos,
                        boolean movedByPiston) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // A neighbour change rechecks only this crafter; wider rechecks come from casing events
        // and removals.
        recheckAt(level, pos);
        refreshClientAt(level, pos);
    }

    public static void recheckAt(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) {
            return;
        }
        // Each position is rechecked at once at most once per game tick; later calls in that tick
        // leave the recheck to the entity's next tick.
        if (!(level.m_8055_(pos).m_60734_() instanceof ProxyCrafterBlock)) {
            return;
        }
        if (level.m_7702_(pos) instanceof RecursiveProxyBlockEntity proxy) {
            if (markChecked(level, pos)) {
                proxy.recheckFormation();
            } else {
                proxy.recheckFormationNextTick();
            }
        }
    }

    // Every distinct offset reachable from a neighbour in the surrounding 3x3x3 cube plus one face step.
    private static int[][] buildNeighborOffsets() {
        // The set merges identical sums while keeping insertion order, so the offsets are always
        // scanned in the same order. A sum can be (0,0,0) when a face offset cancels its base,
        // which makes pos itself be rechecked.
        LinkedHashSet<Long> offsets = new LinkedHashSet<>();
        int[][] faceOffsets = StructureRules.faceOffsets();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    for (int[] offset : faceOffsets) {
                        offsets.add(packOffset(dx + offset[0], dy + offset[1], dz + offset[2]));
                    }
                }
            }
        }
        int[][] values = new int[offsets.size()][3];
        int index = 0;
        for (long encoded : offsets) {
            // Each part was masked to 16 bits, and casting back to short restores its sign: -1
            // packs as 0xFFFF, and (short) 0xFFFF is -1 again.
            values[index][0] = (short) (encoded >> 32);
            values[index][1] = (short) ((encoded >> 16) & 0xFFFF);
            values[index][2] = (short) (encoded & 0xFFFF);
            index++;
        }
        return values;
    }

    private static long packOffset(int dx, int dy, int dz) {
        // Puts dx in bits 32-47, dy in bits 16-31 and dz in bits 0-15. This is exact only for
        // values within the short range, which these small sums stay inside.
        return ((long) (dx & 0xFFFF) << 32) | ((long) (dy & 0xFFFF) << 16) | (dz & 0xFFFF);
    }

    private static boolean markChecked(Level level, BlockPos pos) {
        long tick = level.m_46467_();
        // If recheckAt is called at tick value 100 for pos A, add returns true; a second call at
        // 100 returns false; at 101 the set is cleared and A passes again.
        if (tick != lastCheckTick) {
            lastCheckTick = tick;
            checkedPositions.clear();
        }
        return checkedPositions.add(pos.m_121878_());
    }

    private static void refreshClientAt(Level level, BlockPos pos) {
        if (level == null || !level.f_46443_) {
            return;
        }
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RenderRefresher.refresh(level, pos));
    }

    public static void recheckFormationNear(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) {
            return;
        }
        // Rechecks every offset around pos; recheckAt drops positions without a crafter and leaves
        // those already rechecked this tick to the crafter's next tick.
        for (int[] offset : NEIGHBOR_OFFSETS) {
            recheckAt(level, pos.m_7918_(offset[0], offset[1], offset[2]));
        }
    }
}
