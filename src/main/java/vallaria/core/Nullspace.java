package vallaria.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exact rational basis for the right-nullspace of a reaction matrix.
 * Elimination uses {@link Fraction}; integer output is GCD-reduced and
 * sign-normalised.
 */
public final class Nullspace {

    /** Default cap on C(rows + cols, cols - 1) candidate enumeration. */
    public static final int MAX_ENUMERATION = 100_000;

    private Nullspace() {}

    // ── basis ────────────────────────────────────────────────────────────────

    /**
     * Returns the rational basis of { x : A * x = 0 }.
     * Each returned vector has length = number of columns of A.
     * Free columns are enumerated in ascending index order.
     */
    public static List<Fraction[]> nullspace(Fraction[][] A) {
        int m = A.length;
        int n = (m == 0) ? 0 : A[0].length;
        if (n == 0) return List.of();

        Fraction[][] R = copyMatrix(A);
        int[] leadCol = new int[m];
        int r = 0;

        for (int c = 0; c < n && r < m; c++) {
            int pivot = -1;
            for (int i = r; i < m; i++) {
                if (!R[i][c].isZero()) { pivot = i; break; }
            }
            if (pivot == -1) continue;

            Fraction[] tmp = R[r]; R[r] = R[pivot]; R[pivot] = tmp;

            Fraction pv = R[r][c];
            for (int j = c; j < n; j++) R[r][j] = R[r][j].divide(pv);

            for (int i = 0; i < m; i++) {
                if (i == r || R[i][c].isZero()) continue;
                Fraction factor = R[i][c];
                for (int j = c; j < n; j++) {
                    R[i][j] = R[i][j].subtract(factor.multiply(R[r][j]));
                }
            }

            leadCol[r] = c;
            r++;
        }

        int rank = r;

        boolean[] isLead = new boolean[n];
        int[]     rowOf  = new int[n];
        Arrays.fill(rowOf, -1);
        for (int i = 0; i < rank; i++) {
            isLead[leadCol[i]] = true;
            rowOf[leadCol[i]]  = i;
        }

        List<Fraction[]> basis = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            if (isLead[j]) continue;

            Fraction[] v = new Fraction[n];
            Arrays.fill(v, Fraction.ZERO);
            v[j] = Fraction.ONE;
            for (int i = 0; i < rank; i++) {
                v[leadCol[i]] = R[i][j].negate();
            }

            basis.add(v);
        }
        return basis;
    }

    /**
     * Enumerates integer basis-vertices of { x >= 0 : A x >= 0 } by picking
     * cols - 1 tight constraints at a time and keeping each one-dimensional
     * nullspace. Reduces to integer solutions via {@link #toIntegerVector}.
     * Returns null if C(rows + cols, cols - 1) exceeds the supplied
     * limit; otherwise a deduplicated, sign-normalised list.
     */
    public static List<long[]> enumerateSolutions(Fraction[][] A, int limit) {
        int m = A.length;
        int n = (m == 0) ? 0 : A[0].length;
        if (n == 0) return List.of();

        if (n == 1) {
            // single-column: multiplier 1 is valid unless some row is negative.
            for (int i = 0; i < m; i++) if (A[i][0].signum() < 0) return List.of();
            return List.of(new long[]{1});
        }

        int k = n - 1;
        if (binomial(m + n, k) > limit) return null;

        List<long[]> out = new ArrayList<>();
        forEachCombination(m + n, k, combo -> {
            Fraction[][] sub = new Fraction[k][n];
            for (int i = 0; i < k; i++) {
                int idx = combo[i];
                Fraction[] row = new Fraction[n];
                Arrays.fill(row, Fraction.ZERO);
                if (idx < n) row[idx] = Fraction.ONE;
                else System.arraycopy(A[idx - n], 0, row, 0, n);
                sub[i] = row;
            }

            List<Fraction[]> basis = nullspace(sub);
            if (basis.size() != 1) return;

            long[] v = toIntegerVector(basis.get(0));
            if (v == null) return;

            if (isNonNegative(v, A)) addUnique(out, v);
        });

        return out;
    }

    private static boolean isNonNegative(long[] v, Fraction[][] A) {
        int n = v.length;
        for (int j = 0; j < n; j++) if (v[j] < 0) return false;
        for (Fraction[] row : A) {
            Fraction sum = Fraction.ZERO;
            for (int j = 0; j < n; j++) sum = sum.add(row[j].multiply(Fraction.of(v[j])));
            if (sum.signum() < 0) return false;
        }
        return true;
    }

    /**
     * Projective integer lift: multiplies the vector by its common denominator,
     * divides by the total GCD, and sign-normalises the first non-zero entry
     * positive. Returns null if the input is all zeros.
     */
    public static long[] toIntegerVector(Fraction[] v) {
        int n = v.length;
        BigInteger lcmDen = BigInteger.ONE;
        for (Fraction x : v) {
            if (x.isZero()) continue;
            BigInteger d = x.denominator();
            BigInteger g = lcmDen.gcd(d);
            lcmDen = lcmDen.multiply(d).divide(g);
        }
        BigInteger[] iv = new BigInteger[n];
        for (int i = 0; i < n; i++) {
            iv[i] = v[i].numerator().multiply(lcmDen).divide(v[i].denominator());
        }
        BigInteger g = BigInteger.ZERO;
        for (BigInteger x : iv) g = g.gcd(x.abs());
        if (g.signum() == 0) return null;
        if (!g.equals(BigInteger.ONE)) {
            for (int i = 0; i < n; i++) iv[i] = iv[i].divide(g);
        }
        boolean allNeg = false;
        for (BigInteger x : iv) {
            if (x.signum() < 0) { allNeg = true; break; }
            if (x.signum() > 0) break;
        }
        if (allNeg) {
            for (int i = 0; i < n; i++) iv[i] = iv[i].negate();
        }
        long[] out = new long[n];
        for (int i = 0; i < n; i++) {
            try {
                out[i] = iv[i].longValueExact();
            } catch (ArithmeticException overflow) {
                // fail loudly instead of silently truncating
                throw new ArithmeticException("integer lift overflow for coordinate "
                        + i + ": " + iv[i]);
            }
        }
        return out;
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static Fraction[][] copyMatrix(Fraction[][] A) {
        Fraction[][] R = new Fraction[A.length][];
        for (int i = 0; i < A.length; i++) R[i] = A[i].clone();
        return R;
    }

    private static void addUnique(List<long[]> out, long[] v) {
        for (long[] e : out) if (Arrays.equals(e, v)) return;
        out.add(v);
    }

    private static long binomial(int n, int k) {
        if (k < 0 || k > n) return 0L;
        k = Math.min(k, n - k);
        long result = 1L;
        for (int i = 0; i < k; i++) {
            result = result * (n - i) / (i + 1);
            if (result < 0) return Long.MAX_VALUE;
        }
        return result;
    }

    @FunctionalInterface
    interface IndexConsumer { void accept(int[] idx); }

    private static void forEachCombination(int n, int k, IndexConsumer consumer) {
        if (k == 0) { consumer.accept(new int[0]); return; }
        int[] combo = new int[k];
        for (int i = 0; i < k; i++) combo[i] = i;
        while (true) {
            consumer.accept(combo.clone());
            int i = k - 1;
            while (i >= 0 && combo[i] == n - k + i) i--;
            if (i < 0) return;
            combo[i]++;
            for (int j = i + 1; j < k; j++) combo[j] = combo[j - 1] + 1;
        }
    }
}
