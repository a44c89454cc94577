// Stand-in for Minecraft 1.20.1 (net.minecraft): a block with its property values; forwards the hooks to the block.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_60795_() {
        // Only the one air block counts here, while Minecraft's check also treats cave air and
        // void air as air.
        return owner == Blocks.f_50016_;
    }

    @Nullable
    public MenuProvider m_60750_(Level level, BlockPos pos) {
        return owner.m_7246_(this, level, pos);
    }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.m_6807_(this, level, pos, oldState, movedByPiston);
    }

    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.m_6810_(this, level, pos, newState, movedByPiston);
    }

    public void m_60690_(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.m_6861_(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }
}
