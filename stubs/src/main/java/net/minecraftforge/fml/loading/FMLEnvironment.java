// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.loading): the running side (the host may change it).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** CLIENT by default: the single-player game holds both the client and the integrated server. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
