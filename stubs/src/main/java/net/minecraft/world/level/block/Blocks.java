// Stand-in for Minecraft 1.20.1 (net.minecraft): the vanilla blocks the project needs (air).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = Registry.m_122965_(BuiltInRegistries.f_256975_,
            new ResourceLocation("minecraft", "air"), new Block(BlockBehaviour.Properties.m_284310_()));

    private Blocks() {
    }
}
