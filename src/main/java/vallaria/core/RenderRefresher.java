/*
 * Makes the level renderer redraw a block and the cells around it, passing each cell's current
 * state as both its old and new state.
 */
package vallaria.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class RenderRefresher {
    private RenderRefresher() {
    }

    public static void refresh(Level level, BlockPos pos) {
        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        if (renderer == null || level == null) {
            return;
        }
        refreshPosition(renderer, level, pos);
        // Refreshes the six face neighbours of pos.
        for (Direction direction : Direction.values()) {
            refreshPosition(renderer, level, pos.m_121945_(direction));
        }
        for (Direction firstDirection : Direction.values()) {
            for (Direction secondDirection : Direction.values()) {
                // Pairs with matching m_122434_ values are skipped. Because the test is symmetric,
                // a cell reached by two face steps is refreshed once for each order of the steps.
                if (firstDirection.m_122434_() == secondDirection.m_122434_()) {
                    continue;
                }
                refreshPosition(renderer, level, pos.m_121945_(firstDirection).m_121945_(secondDirection));
            }
        }
    }

    private static void refreshPosition(LevelRenderer renderer, Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        renderer.m_109721_(pos, state, state);
    }
}
