/*
 * Static long helpers that clamp at zero: a minimum that gives 0 unless both inputs are positive,
 * and a subtraction floored at 0.
 */
package vallaria.core;

public final class Bounds {

    private Bounds() {}

    public static long minPositive(long a, long b) {
        if (a <= 0L || b <= 0L) return 0L;
        return Math.min(a, b);
    }

    public static long saturatingSub(long a, long b) {
        return Math.max(0L, a - b);
    }

    public static boolean isNonPositive(long value) {
        return value <= 0L;
    }
}
