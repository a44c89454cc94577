package vallaria.core;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Steady-state multipliers for a set of patterns over a leaf set.
 * A single pattern is accepted with multiplier 1 when it loses no leaf item.
 * With several patterns, each must consume exactly one leaf item and produce
 * exactly one leaf item, and the chosen inputs and outputs must each form a
 * bijection onto the leaf set. Walking that cycle fixes the exact rational
 * ratios between patterns (bounded by {@link #MAX_BITS}). These are lifted to
 * the smallest positive integer vector and checked against every leaf balance.
 */
public final class SteadyStateSolver {

    public static final int MAX_BITS = 128;

    private SteadyStateSolver() {}

    /** Returns the valid multiplier vectors, or null when no solution form applies or a bound is exceeded. */
    public static List<long[]> solve(List<CraftPattern> patterns, Set<String> leafSet) {
        if (patterns.isEmpty()) return null;
        if (patterns.size() == 1) return solveSingle(patterns.get(0), leafSet);
        return solveMulti(patterns, leafSet);
    }

    // ── single-pattern fast path ─────────────────────────────────────────────
    private static List<long[]> solveSingle(CraftPattern p, Set<String> leafSet) {
        for (String id : leafSet) {
            long delta = p.amountOut(id) - p.amountIn(id);
            if (delta < 0) return List.of();
        }
        return List.of(new long[]{1});
    }

    // ── multi-pattern bijection walk ─────────────────────────────────────────
    private static List<long[]> solveMulti(List<CraftPattern> patterns, Set<String> leafSet) {
        int k = patterns.size();

        NamedAmount[] chosenIn  = new NamedAmount[k];
        NamedAmount[] chosenOut = new NamedAmount[k];
        String[]      outputId  = new String[k];
        Map<String, Integer> outByLeaf = new HashMap<>();
        Map<String, Integer> inByLeaf  = new HashMap<>();

        for (int i = 0; i < k; i++) {
            CraftPattern p = patterns.get(i);
            NamedAmount in = null, out = null;
            for (NamedAmount na : p.getInputs())  if (leafSet.contains(na.id())) { if (in != null) return null; in = na; }
            for (NamedAmount na : p.getOutputs()) if (leafSet.contains(na.id())) { if (out != null) return null; out = na; }
            if (in == null || out == null) return null;
            chosenIn[i]  = in;
            chosenOut[i] = out;
            outputId[i]  = out.id();
            if (outByLeaf.put(out.id(), i) != null) return null;
            if (inByLeaf.put(in.id(), i) != null) return null;
        }

        if (outByLeaf.size() != leafSet.size() || inByLeaf.size() != leafSet.size()) return null;

        Fraction[] ratios = new Fraction[k];
        ratios[0] = Fraction.ONE;
        int cur = 0;
        // set once the walk returns to pattern 0 after visiting every pattern
        boolean walked = false;

        for (int step = 0; step < k; step++) {
            Integer next = inByLeaf.get(outputId[cur]);
            if (next == null) return null;
            Fraction nextRatio = combine(ratios[cur], chosenOut[cur].amount(), chosenIn[next].amount());
            if (nextRatio == null) return null;
            if (ratios[next] == null) {
                ratios[next] = nextRatio;
                cur = next;
            } else {
                if (next != 0 || step != k - 1 || !nextRatio.equals(ratios[next])) return null;
                walked = true;
                break;
            }
        }

        if (!walked) return null;

        BigInteger lcm = BigInteger.ONE;
        for (Fraction r : ratios) {
            BigInteger d = r.denominator();
            lcm = lcm.divide(lcm.gcd(d)).multiply(d);
            if (lcm.bitLength() > MAX_BITS) return null;
        }

        BigInteger[] scaled = new BigInteger[k];
        BigInteger g = BigInteger.ZERO;
        for (int i = 0; i < k; i++) {
            scaled[i] = ratios[i].numerator().multiply(lcm).divide(ratios[i].denominator());
            if (scaled[i].signum() <= 0) return null;
            g = g.gcd(scaled[i]);
        }

        long[] result = new long[k];
        try {
            for (int i = 0; i < k; i++) {
                result[i] = scaled[i].divide(g).longValueExact();
            }
        } catch (ArithmeticException overflow) {
            return null;
        }

        for (String leaf : leafSet) {
            BigInteger balance = BigInteger.ZERO;
            for (int i = 0; i < k; i++) {
                long delta = patterns.get(i).amountOut(leaf) - patterns.get(i).amountIn(leaf);
                if (delta != 0)
                    balance = balance.add(BigInteger.valueOf(delta).multiply(BigInteger.valueOf(result[i])));
            }
            if (balance.signum() != 0) return null;
        }

        return List.of(result);
    }

    private static Fraction combine(Fraction carry, long producedOut, long consumedIn) {
        Fraction ratio = carry.multiply(Fraction.of(producedOut, consumedIn));
        return ratio.maxBitLength() > MAX_BITS ? null : ratio;
    }
}
