/*
 * Works out how many whole doses an available amount covers, where one dose is the largest
 * positive compression factor times a per-unit amount. The result never drops below 1.
 */
package vallaria.internal;

public final class DoseCalculator {

    private DoseCalculator() {
    }

    // Largest positive factor times unitPer; 0 on invalid input or overflow.
    public static long singleDose(long unitPer, long[] compressionFactors) {
        if (unitPer <= 0L || compressionFactors == null || compressionFactors.length == 0) {
            return 0L;
        }
        long best = 0L;
        for (long factor : compressionFactors) {
            if (factor <= 0L) {
                continue;
            }
            long product;
            try {
                product = Math.multiplyExact(factor, unitPer);
            } catch (ArithmeticException overflow) {
                // One overflowing factor voids the whole result, even if another factor fits.
                return 0L;
            }
            if (product > best) {
                best = product;
            }
        }
        return best;
    }

    public static long of(long unitPer, long[] compressionFactors, long available) {
        if (available <= 0L) {
            return 1L;
        }
        long dose = singleDose(unitPer, compressionFactors);
        // No stock, no valid dose, or at most one dose all give 1; e.g. unitPer 9 with factors {1,
        // 4} gives a dose of 36, and 100 available gives 100 / 36 = 2, dropping the remainder.
        if (dose <= 0L || available <= dose) {
            return 1L;
        }
        return available / dose;
    }
}
