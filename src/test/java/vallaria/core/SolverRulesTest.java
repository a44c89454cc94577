/*
 * Checks the exact-arithmetic and planning core: Fraction normal form and operations, nullspace
 * bases, enumeration of non-negative integer pattern counts, lifting rational vectors to integers,
 * the steady-state solver on loops of craft patterns, merging of pattern amounts, classification
 * of a net result, and the loop index's product lookup. The matrices have one row per item and one
 * column per pattern, so a solution vector gives a count per pattern. Helpers build Fraction
 * matrices from long rows, NamedAmount lists from alternating id and amount arguments, and
 * one-input one-output patterns named by joining the two ids with ">". The loop index is static
 * state, so its test clears it before and after.
 */
package vallaria.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vallaria.internal.LoopDefinition;
import vallaria.internal.LoopIndex;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Exact arithmetic, the nullspace, the steady-state walk, pattern normalisation, the net's class and the loop index. */
class SolverRulesTest {
    private static Fraction f(long num, long den) {
        return Fraction.of(num, den);
    }

    /**
     * Turns each long row into a row of whole-number Fractions.
     */
    private static Fraction[][] matrix(long[]... rows) {
        return Arrays.stream(rows).map(r -> Arrays.stream(r).mapToObj(Fraction::of).toArray(Fraction[]::new)).toArray(Fraction[][]::new);
    }

    /**
     * Reads its arguments in id-amount pairs; an odd trailing argument is dropped by the integer
     * halving.
     */
    private static List<NamedAmount> amounts(Object... idAmount) {
        NamedAmount[] out = new NamedAmount[idAmount.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = new NamedAmount((String) idAmount[2 * i], ((Number) idAmount[2 * i + 1]).longValue());
        }
        return List.of(out);
    }

    /**
     * The name joins input and output ids with ">", so two patterns with the same ids share a
     * name.
     */
    private static CraftPattern craft(String in, long inAmount, String out, long outAmount) {
        return new CraftPattern(in + ">" + out, amounts(in, inAmount), amounts(out, outAmount));
    }

    @Test
    void fractionsAreKeptInLowestTermsWithAPositiveDenominator() {
        // 6/-4 reduces to -3/2, with the sign moved onto the numerator.
        Fraction x = f(6, -4);
        assertEquals(List.of(-3L, 2L), List.of(x.numerator().longValue(), x.denominator().longValue()));
        assertEquals(f(-3, 2), x);
        assertEquals(f(-3, 2).hashCode(), x.hashCode());
        // Zero over any denominator normalises to 0/1 and equals ZERO.
        assertEquals(Fraction.ZERO, f(0, -5));
        assertEquals(1L, f(0, -5).denominator().longValue());
        assertEquals(f(5, 6), f(1, 2).add(f(1, 3)));
        assertEquals(f(1, 6), f(1, 2).subtract(f(1, 3)));
        assertEquals(f(1, 2), f(2, 3).multiply(f(3, 4)));
        // (1/2) / (-1/4) = -2.
        assertEquals(Fraction.of(-2), f(1, 2).divide(f(-1, 4)));
        assertEquals(f(3, 2), f(-3, 2).negate());
        // -1/2 is greater than -2/3, since -3/6 > -4/6.
        assertTrue(f(1, 3).compareTo(f(1, 2)) < 0 && f(-1, 2).compareTo(f(-2, 3)) > 0);
        assertEquals(2L, f(4, 2).longValueExact());
        // 3/2 has no exact long value, so the conversion throws.
        assertThrows(ArithmeticException.class, () -> f(3, 2).longValueExact());
        // The fraction itself holds the value one past the long range; only the exact conversion
        // throws.
        assertThrows(ArithmeticException.class, () -> Fraction.of(Long.MAX_VALUE).add(Fraction.ONE).longValueExact());
        // A zero denominator throws at construction.
        assertThrows(ArithmeticException.class, () -> f(1, 0));
        assertThrows(ArithmeticException.class, () -> f(1, 2).divide(Fraction.ZERO));
        // The internal Fraction rounds up: ceil(-3/2) is -1.
        assertEquals(BigInteger.valueOf(-1), vallaria.internal.Fraction.of(-3, 2).ceil());
    }

    @Test
    void loopIndexDropsTheProductOfAReplacedDefinition() {
        // The index is static, so it is emptied first to keep earlier registrations out of the
        // lookup.
        LoopIndex.clear();
        LoopIndex.register(new LoopDefinition("loop", "old", Map.of(), Map.of()));
        // The second definition shares the first's name and replaces it, so the old product is no
        // longer found.
        LoopIndex.register(new LoopDefinition("loop", "new", Map.of(), Map.of()));
        assertNull(LoopIndex.findByProduct("old"));
        assertEquals("new", LoopIndex.findByProduct("new").getProductKey());
        LoopIndex.clear();
    }

    @Test
    void nullspaceBasisHasOneVectorPerFreeColumn() {
        // The single row x + 2y + 3z = 0 leaves y and z free; each basis vector sets one free
        // column to 1, the other to 0, and solves x, giving (-2, 1, 0) and (-3, 0, 1).
        List<Fraction[]> basis = Nullspace.nullspace(matrix(new long[] {1, 2, 3}));
        assertEquals(2, basis.size());
        assertArrayEquals(new Fraction[] {Fraction.of(-2), Fraction.ONE, Fraction.ZERO}, basis.get(0));
        assertArrayEquals(new Fraction[] {Fraction.of(-3), Fraction.ZERO, Fraction.ONE}, basis.get(1));
        // The first column's pivot sits in the second row: rows are swapped and scaled.
        List<Fraction[]> swapped = Nullspace.nullspace(matrix(new long[] {0, 2, 4}, new long[] {1, 1, 1}));
        assertEquals(1, swapped.size());
        assertArrayEquals(new Fraction[] {Fraction.ONE, Fraction.of(-2), Fraction.ONE}, swapped.get(0));
        // A full-rank matrix has no free column and an empty basis.
        assertEquals(0, Nullspace.nullspace(matrix(new long[] {1, 0}, new long[] {0, 1})).size());
    }

    @Test
    void enumerationKeepsTheNonNegativeRaysThatLoseNoLeaf() {
        // A -> B and B -> A + C: one loop, each pattern once.
        List<long[]> one = Nullspace.enumerateSolutions(matrix(new long[] {-1, 1}, new long[] {1, -1}), Nullspace.MAX_ENUMERATION);
        assertEquals(1, one.size());
        assertArrayEquals(new long[] {1, 1}, one.get(0));
        // A -> 2B and B -> A: two extreme rays.
        List<long[]> two = Nullspace.enumerateSolutions(matrix(new long[] {-1, 1}, new long[] {2, -1}), Nullspace.MAX_ENUMERATION);
        assertEquals(2, two.size());
        assertArrayEquals(new long[] {1, 1}, two.get(0));
        assertArrayEquals(new long[] {1, 2}, two.get(1));
        // Patterns that only consume, or a single consuming pattern, have no non-negative solution
        // that loses nothing.
        assertEquals(0, Nullspace.enumerateSolutions(matrix(new long[] {-1, -1}), 10).size());
        assertEquals(0, Nullspace.enumerateSolutions(matrix(new long[] {-1}), 10).size());
        // One pattern netting 0 and +2 loses nothing, so running it once is a solution.
        assertArrayEquals(new long[] {1}, Nullspace.enumerateSolutions(matrix(new long[] {0}, new long[] {2}), 10).get(0));
        // Two rows, three columns: C(5, 2) = 10 candidate sets.
        Fraction[][] wide = matrix(new long[] {-1, 1, 0}, new long[] {0, -1, 1});
        // A limit of 10 admits all ten candidate sets; 9 is below that count and returns null
        // instead of a partial list.
        assertEquals(3, Nullspace.enumerateSolutions(wide, 10).size());
        assertNull(Nullspace.enumerateSolutions(wide, 9));
    }

    @Test
    void integerLiftIsReducedSignNormalisedAndExact() {
        // The common denominator 6 turns 1/2 and -1/3 into 3 and -2.
        assertArrayEquals(new long[] {3, -2, 0}, Nullspace.toIntegerVector(new Fraction[] {f(1, 2), f(-1, 3), Fraction.ZERO}));
        // -1/2 and 1/3 give -3 and 2; the first non-zero entry is negative, so the whole vector is
        // flipped.
        assertArrayEquals(new long[] {3, -2}, Nullspace.toIntegerVector(new Fraction[] {f(-2, 4), f(1, 3)}));
        // Zeros are skipped for the sign: -2 and -4 flip and divide by their gcd 2, giving 1 and
        // 2.
        assertArrayEquals(new long[] {0, 1, 2}, Nullspace.toIntegerVector(new Fraction[] {Fraction.ZERO, Fraction.of(-2), Fraction.of(-4)}));
        assertArrayEquals(new long[] {1, 2, 3}, Nullspace.toIntegerVector(new Fraction[] {Fraction.of(2), Fraction.of(4), Fraction.of(6)}));
        // An all-zero vector has no lift and yields null.
        assertNull(Nullspace.toIntegerVector(new Fraction[] {Fraction.ZERO, Fraction.ZERO}));
        // Scaling Long.MAX_VALUE by the denominator 2 leaves the long range and throws.
        assertThrows(ArithmeticException.class, () -> Nullspace.toIntegerVector(new Fraction[] {Fraction.of(Long.MAX_VALUE), f(1, 2)}));
    }

    @Test
    void singlePatternRunsOnceUnlessItLosesALeaf() {
        // The pattern nets a 0 and b +1, so the leaf a is kept and one run is the answer.
        CraftPattern keeps = new CraftPattern("p", amounts("a", 1), amounts("a", 1, "b", 1));
        assertArrayEquals(new long[] {1}, SteadyStateSolver.solve(List.of(keeps), Set.of("a")).get(0));
        // Netting a -1 gives an empty list, unlike the null that marks input the walk cannot take
        // at all.
        CraftPattern loses = new CraftPattern("p", amounts("a", 2), amounts("a", 1, "b", 1));
        assertEquals(List.of(), SteadyStateSolver.solve(List.of(loses), Set.of("a")));
    }

    @Test
    void bijectionWalkFixesTheRatiosAroundTheLoop() {
        // Counts (2, 1): a is -6 + 6 = 0 and b is +4 - 4 = 0.
        CraftPattern first = new CraftPattern("p0", amounts("a", 3), amounts("b", 2, "c", 1));
        CraftPattern second = craft("b", 4, "a", 6);
        assertArrayEquals(new long[] {2, 1}, SteadyStateSolver.solve(List.of(first, second), Set.of("a", "b")).get(0));
        // Walk order 0 -> 2 -> 1 -> 0.
        List<CraftPattern> three = List.of(craft("a", 1, "b", 2), craft("c", 2, "a", 1), craft("b", 1, "c", 1));
        List<long[]> solved = SteadyStateSolver.solve(three, Set.of("a", "b", "c"));
        assertEquals(1, solved.size());
        assertArrayEquals(new long[] {1, 1, 2}, solved.get(0));
    }

    @Test
    void walkRejectsWhatIsNotOneClosedBijection() {
        Set<String> ab = Set.of("a", "b");
        CraftPattern back = craft("b", 1, "a", 1);
        assertNull(SteadyStateSolver.solve(List.of(), ab));
        assertNull(SteadyStateSolver.solve(List.of(new CraftPattern("p", amounts("a", 1, "b", 1), amounts("b", 1)), back), ab), "two leaf inputs");
        assertNull(SteadyStateSolver.solve(List.of(new CraftPattern("p", amounts("a", 1), amounts("x", 1)), back), ab), "no leaf output");
        assertNull(SteadyStateSolver.solve(List.of(craft("a", 1, "b", 1), craft("a", 1, "b", 1)), ab), "one leaf made twice");
        assertNull(SteadyStateSolver.solve(List.of(craft("a", 1, "b", 1), back), Set.of("a", "b", "c")), "a leaf nobody makes");
        // Balancing needs x = y for a and 2x = y for b, so only the zero vector would close.
        assertNull(SteadyStateSolver.solve(List.of(craft("a", 1, "b", 2), back), ab), "ratios do not close");
        assertNull(SteadyStateSolver.solve(List.of(craft("a", 1, "b", 1), back, craft("c", 1, "d", 1), craft("d", 1, "c", 1)),
                Set.of("a", "b", "c", "d")), "two separate loops");
    }

    @Test
    void patternAmountsAreMergedFilteredAndSorted() {
        // Amounts for one id are summed before non-positive totals are dropped, so e (2 - 2)
        // vanishes while b becomes 5; the result is sorted by id.
        CraftPattern p = new CraftPattern("p", amounts("z", 1, "b", 2, "a", 1, "b", 3, "c", 0, "d", -1, "e", 2, "e", -2), amounts("y", 1));
        assertEquals(amounts("a", 1, "b", 5, "z", 1), p.getInputs());
        // Summing two amounts past the long range throws.
        assertThrows(ArithmeticException.class, () -> new CraftPattern("p", amounts("a", Long.MAX_VALUE, "a", 1), amounts("y", 1)));
        // Each consumed water_bucket returns a bucket, so 2 are added to the output's 1; "other"
        // is not an input and adds nothing.
        CraftPattern returns = CraftPattern.withReturns("r", amounts("water_bucket", 2, "x", 1), amounts("y", 1, "bucket", 1),
                Map.of("water_bucket", new NamedAmount("bucket", 2), "other", new NamedAmount("q", 1)));
        assertEquals(amounts("bucket", 3, "y", 1), returns.getOutputs());
        assertEquals(amounts("water_bucket", 2, "x", 1), returns.getInputs());
    }

    @Test
    void netIsClassifiedByItsSignsAndItsLeaves() {
        Set<String> leaves = Set.of("a");
        // All zero is ZERO_NET; a negative leaf is LOSSY when something is gained, else
        // SELF_DESTRUCTIVE; with leaves at zero, only losses is PURE_CONSUMPTION and gains with
        // losses is PRODUCTIVE.
        assertEquals(ReactionClass.ZERO_NET, RecursiveProxyBlockEntity.classify(Map.of("a", 0L, "b", 0L), leaves));
        assertEquals(ReactionClass.LOSSY, RecursiveProxyBlockEntity.classify(Map.of("a", -1L, "b", 2L), leaves));
        assertEquals(ReactionClass.SELF_DESTRUCTIVE, RecursiveProxyBlockEntity.classify(Map.of("a", -1L, "b", 0L), leaves));
        assertEquals(ReactionClass.PURE_CONSUMPTION, RecursiveProxyBlockEntity.classify(Map.of("a", 0L, "c", -3L), leaves));
        assertEquals(ReactionClass.PRODUCTIVE, RecursiveProxyBlockEntity.classify(Map.of("a", 0L, "b", 2L, "c", -3L), leaves));
    }
}
