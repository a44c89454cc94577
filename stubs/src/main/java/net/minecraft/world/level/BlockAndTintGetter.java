// Stand-in for Minecraft 1.20.1 (net.minecraft): block access as models see it (no tint data is needed here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
