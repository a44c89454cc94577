package vallaria.internal;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exact stoichiometric-balance solver.
 *
 * Finds a positive integer multiplicity vector {@code m} such that
 * {@code Σ_j m_j · net_j(s) = 0} for every boundary species {@code s}:
 *
 * <ol>
 *   <li>Exclusive mapping: every reaction must have exactly one species in
 *       {@code boundary} as input and exactly one as output, and no boundary
 *       species may be produced or consumed by two reactions — then the
 *       boundary species link the reactions into directed cycles.</li>
 *   <li>Walk that directed cycle from reaction 0, accumulating exact
 *       {@link Fraction} ratios relative to {@code m_0 = 1}. The walk must
 *       visit every reaction once and close consistently on reaction 0;
 *       any other repeat (e.g. two or more disjoint cycles) gives null.</li>
 *   <li>Lift to integers: scale by lcm of denominators, divide by gcd.</li>
 *   <li>Verify {@code Σ m_j·net_j(s)=0} for every boundary species (exact
 *       equality check with big integers). {@link #MAX_BITS} bounds the
 *       intermediate ratios and the lcm.</li>
 * </ol>
 *
 * Returns one canonical solution: the minimal positive integer vector.
 */
public final class BalanceSolver {

    /** Max bit length for the intermediate rational search. */
    public static final int MAX_BITS = 128;

    private BalanceSolver() {
    }

    /**
     * @param reactions  the whole candidate set
     * @param boundary   species whose net balance must be zero
     * @return per-reaction multiplicities {@code m_j>=1} forming every boundary
     *         species' signed net balance to zero; for a single reaction an
     *         empty list when it consumes a boundary species; or {@code null}
     *         if no balance is found under this solver's scope (multi-component
     *         cycles, side-species mixed reactions, overflow, etc.).
     */
    public static List<long[]> solve(final List<Reaction> reactions,
                                     final Set<String> boundary) {
        // An empty candidate set is a failure (null), not the empty list, which is reserved for a
        // single reaction that consumes a boundary species.
        if (reactions.isEmpty()) {
            return null;
        }
        if (reactions.size() == 1) {
            return solveSingle(reactions.get(0), boundary);
        }
        return solveMulti(reactions, boundary);
    }

    /** Single-reaction fast path: is {@code m=[1]} balanced on every boundary? */
    private static List<long[]> solveSingle(final Reaction r,
                                            final Set<String> boundary) {
        for (final String s : boundary) {
            // Only a negative net disqualifies; a reaction that makes more of a boundary species
            // than it takes still gets m=[1].
            final long net = r.outputAmount(s) - r.inputAmount(s);
            if (net < 0) {
                // A single reaction consuming a boundary species cannot
                // balance it; signalled by an empty list.
                return List.of();
            }
        }
        return List.of(new long[]{1});
    }

    /** Multi-reaction exclusive-cycle path — see class doc. */
    private static List<long[]> solveMulti(final List<Reaction> reactions,
                                           final Set<String> boundary) {
        // Index reactions by their single boundary input and output.
        final int n = reactions.size();
        // Per-reaction slots: xIn and xOut hold the one boundary species on each side, and outOf
        // holds the output's name for the walk.
        final Species[] xIn = new Species[n];
        final Species[] xOut = new Species[n];
        final String[] outOf = new String[n];
        final Map<String, Integer> outToIdx = new HashMap<>();
        final Map<String, Integer> inToIdx = new HashMap<>();

        for (int i = 0; i < n; i++) {
            final Reaction r = reactions.get(i);
            Species inS = null;
            Species outS = null;
            for (final Species s : r.getInputs()) {
                if (boundary.contains(s.name())) {
                    if (inS != null) {
                        return null;   // 2+ boundary inputs → not a target
                    }
                    inS = s;
                }
            }
            for (final Species s : r.getOutputs()) {
                if (boundary.contains(s.name())) {
                    if (outS != null) {
                        return null;   // 2+ boundary outputs → not supported
                    }
                    outS = s;
                }
            }
            if (inS == null || outS == null) {
                return null;           // missing boundary side → can't anchor
            }
            xIn[i] = inS;
            xOut[i] = outS;
            outOf[i] = outS.name();
            // A second producer or consumer of the same boundary species makes the next step of
            // the walk ambiguous, so it is rejected.
            if (outToIdx.put(outS.name(), i) != null) return null;
            if (inToIdx.put(inS.name(), i) != null) return null;
        }

        // Each reaction adds one distinct key to both maps, so passing this test means n equals
        // the boundary size and every boundary species has exactly one producer and one consumer.
        if (outToIdx.size() != boundary.size() || inToIdx.size() != boundary.size()) {
            return null;   // some boundary species has no consumer / no producer
        }

        // Walk the directed cycle using reaction indices.
        final Fraction[] m = new Fraction[n];
        // All other multiplicities are ratios relative to reaction 0.
        m[0] = Fraction.ONE;
        int cur = 0;
        int walked = 0;
        boolean closed = false;
        while (walked < n) {
            // The next reaction is the single one that consumes what the current one produces.
            final int nxt = inToIdx.containsKey(outOf[cur]) ? inToIdx.get(outOf[cur]) : -1;
            if (nxt < 0) {
                return null;
            }
            // Next multiplicity: current one times produced over consumed amount.
            final Fraction produced = multiplyRatio(m[cur], xOut[cur].amount(), xIn[nxt].amount());
            if (produced == null) {
                return null;
            }
            if (m[nxt] == null) {
                m[nxt] = produced;
                cur = nxt;
                walked++;
            } else if (nxt == 0 && walked == n - 1 && produced.equals(m[nxt])) {
                closed = true;
                break;
            } else {
                return null;       // repeat that doesn't close a single loop
            }
        }
        if (!closed) {
            return null;
        }

        // Lift to integers: scale by lcm of denominators, computed
        // incrementally so each step stays small:
        //   lcm(a, b) = a / gcd(a, b) * b.
        // Fraction denominators are always positive.
        BigInteger lcmDen = BigInteger.ONE;
        for (final Fraction fi : m) {
            final BigInteger den = fi.denominator();
            // Example: lcm(4, 6) = 4 / gcd(4, 6) * 6 = 4 / 2 * 6 = 12.
            lcmDen = lcmDen.divide(lcmDen.gcd(den)).multiply(den);
            if (lcmDen.bitLength() > MAX_BITS) {
                return null;
            }
        }
        final BigInteger[] scaled = new BigInteger[n];
        BigInteger gcdAll = BigInteger.ZERO;
        for (int i = 0; i < n; i++) {
            // This division is exact because lcmDen is a multiple of every denominator.
            scaled[i] = m[i].numerator()
                    .multiply(lcmDen)
                    .divide(m[i].denominator());
            if (scaled[i].signum() <= 0) {
                return null;           // some m_i not positive → unsupported
            }
            // gcd(0, x) = x, so starting from ZERO picks up the first value.
            gcdAll = gcdAll.gcd(scaled[i]);
        }
        final long[] mi = new long[n];
        for (int i = 0; i < n; i++) {
            try {
                // Example: scaled [6, 9] with gcd 3 gives the minimal vector [2, 3].
                mi[i] = scaled[i].divide(gcdAll).longValueExact();
            } catch (final ArithmeticException ex) {
                return null;           // multiplicity out of long range
            }
        }

        // Verify: every boundary species zero net.
        for (final String s : boundary) {
            BigInteger net = BigInteger.ZERO;
            for (int j = 0; j < n; j++) {
                final long diff = reactions.get(j).outputAmount(s)
                        - reactions.get(j).inputAmount(s);
                if (diff != 0) {
                    net = net.add(BigInteger.valueOf(diff)
                            .multiply(BigInteger.valueOf(mi[j])));
                }
            }
            if (net.signum() != 0) {
                return null;           // unbalanced
            }
        }
        return List.of(mi);
    }

    /** Ratio product; returns null when the result exceeds MAX_BITS. */
    private static Fraction multiplyRatio(final Fraction base,
                                          final long xOutAmount,
                                          final long xInAmount) {
        // Fraction.of throws on a zero consumed amount. bitSize is the larger of the numerator and
        // denominator bit lengths.
        final Fraction r = base.multiply(Fraction.of(xOutAmount, xInAmount));
        return r.bitSize() > MAX_BITS ? null : r;
    }
}
