/*
 * Wraps another baked model so that each block face can show one tile of a shared sprite, chosen
 * by which neighbouring blocks pass the connectable predicate. getModelData runs first for a
 * position and stores an 8-bit neighbour mask for every face in the CONNECTIONS array. getQuads
 * later reads the mask for the requested side. It defers to the wrapped model when the sprite or
 * side is null or the mask is 0, and otherwise returns a single generated quad. Generated quads
 * are memoised per side and mask in cache, so each combination is built once and reused.
 */
package vallaria.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

public class ConnectedTextureModel extends BakedModelWrapper<BakedModel> {
    /**
     * Model-data key for an array of six masks, one per face, stored in the slot given by that
     * Direction's m_122411_ value; getModelData writes it and getQuads reads it.
     */
    public static final ModelProperty<int[]> CONNECTIONS = new ModelProperty<>();
    /**
     * Ints per vertex: x, y, z, colour, u, v and two more ints cleared in applyVertexSimple, so
     * createQuad allocates 8 * 4 = 32 ints.
     */
    private static final int VERTEX_SIZE = 8;
    private static final int VERTEX_COUNT = 4;

    private final TextureAtlasSprite sprite;
    private final Predicate<BlockState> connectable;
    /**
     * One concurrent map per direction, all created in the constructor, so cache.get(side) in
     * getQuads never returns null for a non-null side.
     */
    private final Map<Direction, Map<Integer, List<BakedQuad>>> cache = new EnumMap<>(Direction.class);

    public ConnectedTextureModel(BakedModel baseModel, TextureAtlasSprite sprite, Predicate<BlockState> connectable) {
        super(baseModel);
        this.sprite = sprite;
        this.connectable = connectable;
        for (Direction direction : Direction.values()) {
            cache.put(direction, new ConcurrentHashMap<>());
        }
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // Six slots, one per Direction value, each holding the mask computeConnections returns for
        // that face.
        int[] faceConnections = new int[6];
        for (Direction direction : Direction.values()) {
            faceConnections[direction.m_122411_()] = computeConnections(level, pos, state, direction);
        }
        // Derives from the incoming data so any properties already present are kept alongside
        // CONNECTIONS.
        return data.derive().with(CONNECTIONS, faceConnections).build();
    }

    /**
     * Maps the face to its own up, down, left and right world directions, then tests four edge
     * neighbours and four diagonal neighbours lying in the face's plane. Example: on NORTH, a
     * matching block to the EAST (right) plus one up-and-east sets bits 1 and 4, giving mask 2 +
     * 16 = 18.
     */
    private int computeConnections(BlockAndTintGetter level, BlockPos pos, BlockState state, Direction face) {
        Direction up;
        Direction down;
        Direction left;
        Direction right;
        // SOUTH swaps NORTH's left and right, EAST swaps WEST's, and DOWN swaps UP's up and down,
        // so each mask bit keeps a consistent meaning per face.
        switch (face) {
            case NORTH:
                up = Direction.UP;
                down = Direction.DOWN;
                left = Direction.WEST;
                right = Direction.EAST;
                break;
            case SOUTH:
                up = Direction.UP;
                down = Direction.DOWN;
                left = Direction.EAST;
                right = Direction.WEST;
                break;
            case WEST:
                up = Direction.UP;
                down = Direction.DOWN;
                left = Direction.SOUTH;
                right = Direction.NORTH;
                break;
            case EAST:
                up = Direction.UP;
                down = Direction.DOWN;
                left = Direction.NORTH;
                right = Direction.SOUTH;
                break;
            case UP:
                up = Direction.SOUTH;
                down = Direction.NORTH;
                left = Direction.WEST;
                right = Direction.EAST;
                break;
            case DOWN:
                up = Direction.NORTH;
                down = Direction.SOUTH;
                left = Direction.WEST;
                right = Direction.EAST;
                break;
            default:
                // All six directions are handled above; this branch only lets the compiler see the
                // four locals as assigned.
                return 0;
        }

        // Bits 0-3: edge neighbours (up, right, down, left); bits 4-7: diagonal corners.
        int connections = 0;
        if (isConnected(level, pos, up)) {
            connections |= 1;
        }
        if (isConnected(level, pos, right)) {
            connections |= 1 << 1;
        }
        if (isConnected(level, pos, down)) {
            connections |= 1 << 2;
        }
        if (isConnected(level, pos, left)) {
            connections |= 1 << 3;
        }
        // Diagonals step along both edge directions in turn and are tested even when neither edge
        // neighbour matched.
        if (isDiagonalConnected(level, pos, up, right)) {
            connections |= 1 << 4;
        }
        if (isDiagonalConnected(level, pos, down, right)) {
            connections |= 1 << 5;
        }
        if (isDiagonalConnected(level, pos, down, left)) {
            connections |= 1 << 6;
        }
        if (isDiagonalConnected(level, pos, up, left)) {
            connections |= 1 << 7;
        }
        return connections;
    }

    private boolean isConnected(BlockAndTintGetter level, BlockPos pos, Direction direction) {
        // Only the predicate decides a match; the block state one step away in direction is what
        // gets tested.
        return this.connectable.test(level.m_8055_(pos.m_121945_(direction)));
    }

    private boolean isDiagonalConnected(BlockAndTintGetter level, BlockPos pos, Direction first, Direction second) {
        return this.connectable.test(level.m_8055_(pos.m_121945_(first).m_121945_(second)));
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        // With no sprite or a null side, the wrapped model's quads are returned unchanged.
        if (sprite == null || side == null) {
            return originalModel.getQuads(state, side, rand, data, renderType);
        }
        int connection = 0;
        // Missing data, a null array or an array too short for this side all leave the mask at 0.
        if (data != null && data.has(CONNECTIONS)) {
            int[] faceConnections = data.get(CONNECTIONS);
            if (faceConnections != null && side.m_122411_() < faceConnections.length) {
                connection = faceConnections[side.m_122411_()];
            }
        }
        // Mask 0 means no matching neighbour in any of the eight positions, so the face keeps the
        // wrapped model's own quads.
        if (connection == 0) {
            return originalModel.getQuads(state, side, rand, data, renderType);
        }
        // computeIfAbsent builds the list at most once per side and mask; masks use bits 0-7, so
        // each side holds at most 255 non-zero entries.
        return this.cache.get(side).computeIfAbsent(connection, mask -> createQuads(side, mask));
    }

    /**
     * Looks up the grid cell for the mask through ConnectionTables and wraps the single resulting
     * quad in a list.
     */
    private List<BakedQuad> createQuads(Direction face, int connection) {
        List<BakedQuad> quads = new ArrayList<>(1);
        int column = ConnectionTables.columnOf(connection);
        int row = ConnectionTables.rowOf(connection);
        // The sprite is split into a grid of tiles; pick the one for this mask.
        float minU = 16.0F * column / ConnectionTables.GRID_COLUMNS;
        float minV = 16.0F * row / ConnectionTables.GRID_ROWS;
        // In the sprite's 0-16 range, column c of N spans 16c/N to 16(c+1)/N; for example, column
        // 1 of 4 spans 4 to 8, and rows work the same way for V.
        float maxU = 16.0F * (column + 1) / ConnectionTables.GRID_COLUMNS;
        float maxV = 16.0F * (row + 1) / ConnectionTables.GRID_ROWS;
        quads.add(createQuad(face, minU, minV, maxU, maxV));
        return quads;
    }

    /**
     * Builds one full-block quad on the face with tint index -1 and shading enabled.
     */
    private BakedQuad createQuad(Direction face, float minU, float minV, float maxU, float maxV) {
        // Vertex i takes the corner (u[i], v[i]), and the inner arrays hold the diagonally
        // opposite corner used for the inset; vertex 0 gets (minU, maxV) with inner point (maxU,
        // minV).
        float[] u = new float[]{minU, maxU, maxU, minU};
        float[] v = new float[]{maxV, maxV, minV, minV};
        float[] innerU = new float[]{maxU, minU, minU, maxU};
        float[] innerV = new float[]{minV, minV, maxV, maxV};
        int[] data = new int[VERTEX_SIZE * VERTEX_COUNT];
        int index = 0;
        // The corner order from faceVertices must match the index order of the u and v arrays, or
        // the tile would appear rotated or mirrored.
        float[][] positions = faceVertices(face);
        for (int vertex = 0; vertex < VERTEX_COUNT; vertex++) {
            applyVertexSimple(data, index, positions, vertex, u, innerU, v, innerV);
            index += VERTEX_SIZE;
        }
        // Called only after all four vertices are packed, so Forge works on the finished vertex
        // data.
        ForgeHooksClient.fillNormal(data, face);
        return new BakedQuad(data, -1, face, this.sprite, true);
    }

    private void applyVertexSimple(int[] data, int offset, float[][] positions, int vertex,
                                   float[] u, float[] innerU, float[] v, float[] innerV) {
        float x = positions[vertex][0];
        float y = positions[vertex][1];
        float z = positions[vertex][2];
        data[offset] = Float.floatToRawIntBits(x);
        data[offset + 1] = Float.floatToRawIntBits(y);
        data[offset + 2] = Float.floatToRawIntBits(z);
        // -1 sets all four colour bytes to 0xFF, so no tint or darkening is baked into the vertex.
        data[offset + 3] = -1;
        // Pull each UV slightly towards the opposite corner to avoid bleeding into neighbouring tiles.
        float uu = u[vertex] * 0.999F + innerU[vertex] * 0.001F;
        float vv = v[vertex] * 0.999F + innerV[vertex] * 0.001F;
        // Worked case: with minU 4 and maxU 8, vertex 0 gets uu = 3.996 + 0.008 = 4.004 before
        // m_118367_ converts it.
        uu = this.sprite.m_118367_(uu);
        vv = this.sprite.m_118393_(vv);
        // Clamping keeps the converted coordinates inside the ranges the sprite reports through
        // m_118409_/m_118410_ and m_118411_/m_118412_.
        uu = clamp(uu, this.sprite.m_118409_(), this.sprite.m_118410_());
        vv = clamp(vv, this.sprite.m_118411_(), this.sprite.m_118412_());
        data[offset + 4] = Float.floatToRawIntBits(uu);
        data[offset + 5] = Float.floatToRawIntBits(vv);
        data[offset + 6] = 0;
        data[offset + 7] = 0;
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Corner positions are in block units (0 or 1 on each axis); index i pairs with u[i] and v[i]
     * in createQuad, so NORTH's first corner (1,1,0) gets (minU, maxV).
     */
    private static float[][] faceVertices(Direction face) {
        switch (face) {
            case NORTH:
                return new float[][]{
                    new float[]{1.0F, 1.0F, 0.0F},
                    new float[]{1.0F, 0.0F, 0.0F},
                    new float[]{0.0F, 0.0F, 0.0F},
                    new float[]{0.0F, 1.0F, 0.0F},
                };
            case SOUTH:
                return new float[][]{
                    new float[]{0.0F, 1.0F, 1.0F},
                    new float[]{0.0F, 0.0F, 1.0F},
                    new float[]{1.0F, 0.0F, 1.0F},
                    new float[]{1.0F, 1.0F, 1.0F},
                };
            case WEST:
                return new float[][]{
                    new float[]{0.0F, 1.0F, 0.0F},
                    new float[]{0.0F, 0.0F, 0.0F},
                    new float[]{0.0F, 0.0F, 1.0F},
                    new float[]{0.0F, 1.0F, 1.0F},
                };
            case EAST:
                return new float[][]{
                    new float[]{1.0F, 1.0F, 1.0F},
                    new float[]{1.0F, 0.0F, 1.0F},
                    new float[]{1.0F, 0.0F, 0.0F},
                    new float[]{1.0F, 1.0F, 0.0F},
                };
            case UP:
                return new float[][]{
                    new float[]{1.0F, 1.0F, 0.0F},
                    new float[]{0.0F, 1.0F, 0.0F},
                    new float[]{0.0F, 1.0F, 1.0F},
                    new float[]{1.0F, 1.0F, 1.0F},
                };
            case DOWN:
                return new float[][]{
                    new float[]{1.0F, 0.0F, 1.0F},
                    new float[]{0.0F, 0.0F, 1.0F},
                    new float[]{0.0F, 0.0F, 0.0F},
                    new float[]{1.0F, 0.0F, 0.0F},
                };
        }
        // Reached only if face is a Direction constant that none of the six cases lists.
        throw new IncompatibleClassChangeError();
    }
}
