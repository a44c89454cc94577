package vallaria.internal;

/**
 * Capacity-limit arithmetic. A capacity of zero or less means no capacity;
 * these helpers never throw.
 */
public final class Limits {

    private Limits() {
    }

    /** {@code min(a, b)} if both are positive, else 0. */
    public static long minPositive(final long a, final long b) {
        // A non-positive capacity counts as none, e.g. minPositive(5, -1) = 0.
        if (a <= 0 || b <= 0) return 0L;
        return Math.min(a, b);
    }

    /** {@code Math.max(0, a - b)}. */
    public static long saturatingSub(final long a, final long b) {
        // Never negative: saturatingSub(3, 5) = 0.
        return Math.max(0L, a - b);
    }

    /**
     * Returns {@code true} iff {@code cap} is zero or negative.
     */
    public static boolean isNonPositive(final long cap) {
        return cap <= 0L;
    }
}
