package vallaria.internal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes non-negative t-semiflows of a stoichiometric matrix via the
 * nullspace method.
 *
 * <p>A t-semiflow is a vector {@code s \in Z≥0^{|T|}} such that
 * {@code W s = 0} for the weight matrix W (rows = species, cols = reactions).
 * The method stacks the identity over W ({@code [I; W]}), enumerates subsets
 * of {@code cols - 1} rows of that stack, and for each subset whose nullspace
 * is one-dimensional lifts the basis vector to integers, keeping it when it is
 * non-negative and every row of W has a non-negative product with it.
 *
 * <p>{@link #enumerateSemiflows} bounds the subset count so the subset walk
 * can't run away.
 *
 * <p>Precision is {@link Fraction} throughout — no double division, so the
 * returned integer vectors satisfy the equations exactly.
 */
public final class Semiflows {

    /** Enumeration cap. */
    public static final int MAX_SOLUTIONS = 100_000;

    private Semiflows() {
    }

    /**
     * Returns a basis of the {@code numCols}-length Fraction vectors {@code v}
     * such that {@code W · v = 0}. The returned vectors may have negative
     * entries; {@link #enumerateSemiflows} applies the non-negativity filter on top.
     */
    public static List<Fraction[]> nullSpace(final Fraction[][] w) {
        final int rows = w.length;
        // The column count comes from the first row; every row is expected to have that length.
        final int cols = (rows == 0) ? 0 : w[0].length;
        if (cols == 0) {
            return List.of();
        }
        // Gaussian elimination over copy of w (so caller's input stays intact).
        final Fraction[][] m = copyMatrix(w);
        final int[] pivotCol = new int[rows];
        int pivotRow = 0;
        int col = 0;
        while (pivotRow < rows && col < cols) {
            int found = -1;
            for (int r = pivotRow; r < rows; r++) {
                if (!m[r][col].isZero()) { found = r; break; }
            }
            if (found == -1) {
                col++;
                continue;
            }
            // Swap the pivot row up, then scale it so the pivot entry is 1.
            final Fraction[] t = m[pivotRow]; m[pivotRow] = m[found]; m[found] = t;
            final Fraction inv = m[pivotRow][col];
            for (int c = col; c < cols; c++) {
                m[pivotRow][c] = m[pivotRow][c].divide(inv);
            }
            // Clearing the column both above and below the pivot gives reduced row echelon form,
            // so no back-substitution is needed.
            for (int r = 0; r < rows; r++) {
                if (r == pivotRow || m[r][col].isZero()) continue;
                final Fraction factor = m[r][col];
                for (int c = col; c < cols; c++) {
                    m[r][c] = m[r][c].subtract(factor.multiply(m[pivotRow][c]));
                }
            }
            pivotCol[pivotRow] = col;
            pivotRow++;
            col++;
        }
        final int rank = pivotRow;
        final boolean[] isPivot = new boolean[cols];
        final int[] pivotRowOf = new int[cols];
        Arrays.fill(pivotRowOf, -1);
        for (int r = 0; r < rank; r++) {
            isPivot[pivotCol[r]] = true;
            pivotRowOf[pivotCol[r]] = r;
        }
        final List<Fraction[]> basis = new ArrayList<>();
        // Each free column gives one basis vector: the free entry is 1 and each pivot entry is
        // minus its row's entry. Example: row [1 0 2] with free column 2 gives v = [-2, 0, 1].
        for (int c = 0; c < cols; c++) {
            if (isPivot[c]) continue;
            final Fraction[] v = new Fraction[cols];
            Arrays.fill(v, Fraction.ZERO);
            v[c] = Fraction.ONE;
            for (int r = 0; r < rank; r++) {
                v[pivotCol[r]] = m[r][c].negate();
            }
            basis.add(v);
        }
        return basis;
    }

    /**
     * Returns the distinct non-negative integer vectors {@code m} with
     * {@code W · m >= 0} row by row, found by fixing {@code cols - 1} rows of
     * {@code [I; W]} to zero. Returns null when the number of such subsets,
     * {@code C(rows + cols, cols - 1)}, exceeds {@code maxSolutions} — pass
     * {@code Integer.MAX_VALUE} for exhaustive.
     */
    public static List<long[]> enumerateSemiflows(final Fraction[][] w,
                                                  final int maxSolutions) {
        final int rows = w.length;
        final int cols = (rows == 0) ? 0 : w[0].length;
        if (cols == 0) return List.of();
        if (cols == 1) {
            // single reaction: balance == every species produced count - consumption ≥ 0.
            for (int r = 0; r < rows; r++) {
                // A single column is balanced iff no species row is negative; otherwise the result
                // is the empty list, not null.
                if (w[r][0].signum() < 0) return List.of();
            }
            return List.of(new long[]{1});
        }

        // Cap enumeration: C(rows + cols, cols - 1) would be too big.
        final int stackRows = rows + cols;   // rows of [I; W]
        // Checked before any work. Example: rows=3, cols=4 gives C(7, 3) = 35 subsets.
        if (binomial(stackRows, cols - 1) > maxSolutions) {
            return null;
        }

        final List<long[]> results = new ArrayList<>();
        forEachCombination(stackRows, cols - 1, idxs -> {
            // Build the chosen rows of [I; W].
            final Fraction[][] sub = new Fraction[cols - 1][cols];
            for (int k = 0; k < cols - 1; k++) {
                final int row = idxs[k];
                final Fraction[] line = new Fraction[cols];
                Arrays.fill(line, Fraction.ZERO);
                // Picking identity row i forces m_i = 0; picking row cols+r of W forces species
                // r's net to 0.
                if (row < cols) line[row] = Fraction.ONE;
                else System.arraycopy(w[row - cols], 0, line, 0, cols);
                sub[k] = line;
            }
            final List<Fraction[]> ker = nullSpace(sub);
            // Subsets with dependent rows leave a kernel of two or more dimensions and are
            // skipped.
            if (ker.size() != 1) return;
            // liftToIntegers throws ArithmeticException on overflow, and that propagates out of
            // this method.
            final long[] m = liftToIntegers(ker.get(0));
            if (m == null || !satisfiesConstraints(m, w)) return;
            // Different subsets can produce the same ray, so duplicates are dropped with a linear
            // scan.
            addUnique(results, m);
        });
        return results;
    }

    private static boolean satisfiesConstraints(final long[] m, final Fraction[][] w) {
        for (long v : m) if (v < 0) return false;
        final int cols = m.length;
        for (final Fraction[] row : w) {
            Fraction sum = Fraction.ZERO;
            for (int i = 0; i < cols; i++) {
                sum = sum.add(row[i].multiply(Fraction.of(m[i])));
            }
            if (sum.signum() < 0) return false;
        }
        return true;
    }

    /**
     * Lift a Fraction vector to an integer vector by scaling with the LCM of
     * denominators, then dividing by GCD of numerators; the first non-zero
     * entry is made positive. Returns null if all entries are zero.
     *
     * @throws ArithmeticException if a scaled entry exceeds long range —
     *         refuse rather than silently wrap.
     */
    public static long[] liftToIntegers(final Fraction[] v) {
        final int n = v.length;
        // LCM of denominators (positive, normalized).
        BigInteger lcm = BigInteger.ONE;
        for (final Fraction x : v) {
            if (x.isZero()) continue;
            final BigInteger d = x.denominator();
            // Zero entries are skipped, since after normalization their denominator is 1.
            lcm = lcm.multiply(d).divide(lcm.gcd(d));
        }
        final BigInteger[] big = new BigInteger[n];
        for (int i = 0; i < n; i++) {
            // Exact division, because lcm is a multiple of every denominator.
            big[i] = v[i].numerator().multiply(lcm).divide(v[i].denominator());
        }
        // GCD of numerators.
        BigInteger g = BigInteger.ZERO;
        for (final BigInteger b : big) g = g.gcd(b.abs());
        if (g.signum() == 0) return null;
        if (!g.equals(BigInteger.ONE)) {
            for (int i = 0; i < n; i++) big[i] = big[i].divide(g);
        }
        // If first non-zero is negative, negate all.
        boolean flip = false;
        // Sign normalization makes v and -v lift to the same vector.
        for (BigInteger b : big) {
            if (b.signum() < 0) { flip = true; break; }
            if (b.signum() > 0) break;
        }
        if (flip) {
            for (int i = 0; i < n; i++) big[i] = big[i].negate();
        }
        final long[] out = new long[n];
        for (int i = 0; i < n; i++) {
            try {
                out[i] = big[i].longValueExact();
            } catch (final ArithmeticException ex) {
                throw new ArithmeticException("integer lift overflow for coordinate "
                        + i + ": " + big[i]);
            }
        }
        return out;
    }

    // ── helpers ──────────────────────────────────────────────────────

    private static Fraction[][] copyMatrix(final Fraction[][] w) {
        final Fraction[][] out = new Fraction[w.length][];
        for (int i = 0; i < w.length; i++) out[i] = w[i].clone();
        return out;
    }

    private static void addUnique(final List<long[]> results, final long[] v) {
        for (final long[] existing : results) {
            if (Arrays.equals(existing, v)) return;
        }
        results.add(v);
    }

    private static long binomial(int n, int k) {
        if (k < 0 || k > n) return 0;
        int m = Math.min(k, n - k);
        long r = 1;
        for (int i = 0; i < m; i++) {
            // The product r*(n-i) is always divisible by i+1. Example C(5,2): 1*5/1 = 5, then
            // 5*4/2 = 10.
            r = r * (n - i) / (i + 1);
            // A negative r is treated as overflow and saturates, so the cap check rejects.
            if (r < 0) return Long.MAX_VALUE;   // overflow sentinel
        }
        return r;
    }

    /**
     * Iterate {@code k}-subsets of {@code {0..n-1}} lexicographically,
     * invoking {@code cb} with each subset as an {@code int[]}.
     */
    private static void forEachCombination(final int n, final int k,
                                           final IndexConsumer cb) {
        // k = 0 yields exactly one subset, the empty one.
        if (k == 0) { cb.accept(new int[0]); return; }
        final int[] idx = new int[k];
        for (int i = 0; i < k; i++) idx[i] = i;
        while (true) {
            // Each callback gets its own copy, because idx is changed in place afterwards.
            cb.accept(idx.clone());
            // advance
            int i = k - 1;
            while (i >= 0 && idx[i] == n - k + i) i--;
            if (i < 0) return;
            idx[i]++;
            for (int j = i + 1; j < k; j++) idx[j] = idx[j - 1] + 1;
        }
    }

    interface IndexConsumer { void accept(int[] idx); }
}
