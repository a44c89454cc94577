// Stand-in for Forge 1.20.1 (net.minecraftforge.client): client helper hooks.
package net.minecraftforge.client;

import net.minecraft.core.Direction;

public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    /** Writes the face's normal, packed as signed bytes x | y << 8 | z << 16, into the 8th int of each of the 4 vertices. */
    public static void fillNormal(int[] faceData, Direction facing) {
        int normal = (((byte) (facing.m_122429_() * 127)) & 0xFF)
                | ((((byte) (facing.m_122430_() * 127)) & 0xFF) << 8)
                | ((((byte) (facing.m_122431_() * 127)) & 0xFF) << 16);
        int stride = faceData.length / 4;
        for (int vertex = 0; vertex < 4; vertex++) {
            faceData[vertex * stride + 7] = normal;
        }
    }
}
