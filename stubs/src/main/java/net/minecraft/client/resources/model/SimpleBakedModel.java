// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model): a model holding fixed quads per face plus unculled ones.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ForgeHooksClient;

public class SimpleBakedModel implements BakedModel {
    // Corners of each face of the unit cube, counter-clockwise seen from outside, in Direction order.
    private static final float[][][] CORNERS = {
        {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
        {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
        {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
        {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
        {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
        {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
    };

    private final Map<Direction, List<BakedQuad>> faceQuads = new EnumMap<>(Direction.class);
    private final List<BakedQuad> unculledQuads;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(Map<Direction, List<BakedQuad>> faceQuads, List<BakedQuad> unculledQuads, TextureAtlasSprite particle) {
        for (Direction direction : Direction.values()) {
            this.faceQuads.put(direction, List.copyOf(faceQuads.getOrDefault(direction, List.of())));
        }
        this.unculledQuads = List.copyOf(unculledQuads);
        this.particle = particle;
    }

    // A full block with the whole sprite on each of its six faces.
    public static SimpleBakedModel cube(TextureAtlasSprite sprite) {
        // The real SimpleBakedModel has no such factory; this helper exists only in the stub to
        // build a plain textured cube.
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        float[] u = {sprite.m_118409_(), sprite.m_118409_(), sprite.m_118410_(), sprite.m_118410_()};
        float[] v = {sprite.m_118411_(), sprite.m_118412_(), sprite.m_118412_(), sprite.m_118411_()};
        for (Direction face : Direction.values()) {
            int[] data = new int[32];
            float[][] corners = CORNERS[face.m_122411_()];
            for (int vertex = 0; vertex < 4; vertex++) {
                // Each vertex takes 8 ints: position, then colour (-1 is opaque white), then u and
                // v; slots 6 and 7 are not written by this loop.
                int offset = vertex * 8;
                data[offset] = Float.floatToRawIntBits(corners[vertex][0]);
                data[offset + 1] = Float.floatToRawIntBits(corners[vertex][1]);
                data[offset + 2] = Float.floatToRawIntBits(corners[vertex][2]);
                data[offset + 3] = -1;
                data[offset + 4] = Float.floatToRawIntBits(u[vertex]);
                data[offset + 5] = Float.floatToRawIntBits(v[vertex]);
            }
            ForgeHooksClient.fillNormal(data, face);
            faces.put(face, List.of(new BakedQuad(data, -1, face, sprite, true)));
        }
        return new SimpleBakedModel(faces, List.of(), sprite);
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand) {
        return side == null ? unculledQuads : faceQuads.get(side);
    }

    @Override
    public boolean m_7541_() {
        // These three flags are fixed at true here, whereas the real class returns values handed
        // to its constructor.
        return true;
    }

    @Override
    public boolean m_7539_() {
        return true;
    }

    @Override
    public boolean m_7547_() {
        return true;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return particle;
    }
}
