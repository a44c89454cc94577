// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer): no drawing; records the cells marked for a redraw.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    // Stand-in name: every position passed to m_109721_, in first-marked order, for the host to read (and clear).
    public final Set<BlockPos> dirty = new LinkedHashSet<>();

    public synchronized void m_109721_(BlockPos pos, BlockState oldState, BlockState newState) {
        dirty.add(pos);
    }
}
