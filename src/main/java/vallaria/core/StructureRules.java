/*
 * Checks a 3×3×3 grid of integer state codes against one pattern. The middle cell must be
 * STATE_CENTER, every other cell must be STATE_FILLER or STATE_SIDE, and exactly one STATE_SIDE
 * must sit at a face centre. FACE_OFFSETS lists the six face-centre offsets from the middle and is
 * used by isFaceCenter.
 */
package vallaria.core;

public final class StructureRules {
    public static final int STATE_NONE = 0;
    public static final int STATE_SIDE = 1;
    public static final int STATE_FILLER = 2;
    public static final int STATE_CENTER = 3;
    public static final int STATE_CENTER_ALIAS = STATE_CENTER;
    public static final int STATE_SIDE_ALIAS = STATE_SIDE;
    /**
     * Offsets are in (x, y, z) order: z-1, z+1, y-1, y+1, x-1, x+1.
     */
    public static final int[][] FACE_OFFSETS = new int[][]{
        {0, 0, -1},
        {0, 0, 1},
        {0, -1, 0},
        {0, 1, 0},
        {-1, 0, 0},
        {1, 0, 0}
    };

    private StructureRules() {
    }

    public static int[][] faceOffsets() {
        return FACE_OFFSETS;
    }

    public static boolean isFaceCenter(int x, int y, int z) {
        for (int[] offset : FACE_OFFSETS) {
            if (offset[0] == x && offset[1] == y && offset[2] == z) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFormed(int[][][] states) {
        // A null or wrongly sized layer at any depth fails before any indexing, so ragged input
        // returns false instead of throwing.
        if (states == null || states.length != 3) {
            return false;
        }
        for (int x = 0; x < 3; x++) {
            if (states[x] == null || states[x].length != 3) {
                return false;
            }
            for (int y = 0; y < 3; y++) {
                if (states[x][y] == null || states[x][y].length != 3) {
                    return false;
                }
            }
        }
        if (states[1][1][1] != STATE_CENTER) {
            return false;
        }

        int sideCount = 0;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    // Shifting indices 0-2 to offsets -1 to 1 makes the middle cell (0,0,0), which
                    // is skipped because it was checked above.
                    int dx = x - 1;
                    int dy = y - 1;
                    int dz = z - 1;
                    if (!isNonZeroOffset(dx, dy, dz)) {
                        continue;
                    }
                    int state = states[x][y][z];
                    if (state == STATE_SIDE) {
                        if (!isFaceCenter(dx, dy, dz)) {
                            return false;
                        }
                        sideCount++;
                    } else if (state != STATE_FILLER) {
                        return false;
                    }
                }
            }
        }
        // Zero sides or two sides both fail; one side at offset (0,0,-1) with 25 fillers passes.
        return sideCount == 1;
    }

    private static boolean isNonZeroOffset(int x, int y, int z) {
        return x != 0 || y != 0 || z != 0;
    }
}
