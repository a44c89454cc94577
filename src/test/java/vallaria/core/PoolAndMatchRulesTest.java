/*
 * Checks three pieces of core logic: whether a stock of keyed amounts can meet a request through
 * one pattern, how a bounded seed pool stores inputs, outputs, pending pulls and returned maxima,
 * and when a 3x3x3 grid of block states counts as a formed structure. Each test builds its own
 * inputs, so the only shared data are the two constant pattern maps. The craft helper fixes one
 * pattern, two cobblestone making three stone, and varies only the stock and the requested amount.
 */
package vallaria.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Recipe matching, the seed pool and the multiblock rule. */
class PoolAndMatchRulesTest {
    /**
     * One craft consumes two cobblestone and yields three stone, so a request for n stone needs
     * ceil(n / 3) crafts.
     */
    private static final Map<String, Long> STONE_FROM_COBBLE = Map.of("item:minecraft:cobblestone", 2L);
    private static final Map<String, Long> MAKES_STONE = Map.of("item:minecraft:stone", 3L);

    /**
     * Asks for the given amount of stone from the given stock using the fixed cobblestone-to-stone
     * pattern.
     */
    private static boolean craft(Map<String, Long> stock, long wanted) {
        return PatternMatcher.canCraft(stock, Map.of("item:minecraft:stone", wanted), STONE_FROM_COBBLE, MAKES_STONE);
    }

    @Test
    void inputsScaleWithTheCraftsNeededForTheRequest() {
        // 7 stone need ceil(7 / 3) = 3 crafts, so 6 cobblestone.
        assertTrue(craft(Map.of("item:minecraft:cobblestone", 6L), 7));
        // Five cobblestone cover only two crafts, which make 6 stone, one short of 7.
        assertFalse(craft(Map.of("item:minecraft:cobblestone", 5L), 7));
        // Three stone is exactly one craft, so two cobblestone suffice.
        assertTrue(craft(Map.of("item:minecraft:cobblestone", 2L), 3));
        // A requested id that is not among the outputs fails, even though the pattern has no
        // inputs to cover.
        assertFalse(PatternMatcher.canCraft(Map.of(), Map.of("item:minecraft:flint", 1L), Map.of(), MAKES_STONE), "not an output");
        // An empty request is false rather than vacuously true.
        assertFalse(PatternMatcher.canCraft(Map.of(), Map.of(), Map.of(), MAKES_STONE), "nothing requested");
    }

    @Test
    void alternativesItemsOnlyVirtualAndChemicalKeys() {
        // The alternatives map sends an input id to every id that may stand in for it, the id
        // itself included.
        Map<String, List<String>> alternatives = Map.of("item:minecraft:cobblestone", List.of("item:minecraft:cobblestone", "item:minecraft:gravel"));
        Map<String, Long> wanted = Map.of("item:minecraft:stone", 3L);
        // Two gravel fully replace the two cobblestone of one craft.
        assertTrue(PatternMatcher.canCraft(Map.of("item:minecraft:gravel", 2L), wanted, STONE_FROM_COBBLE, MAKES_STONE, alternatives));
        // One gravel plus one cobblestone fails, so stock of different alternatives is not added
        // together to cover one input.
        assertFalse(PatternMatcher.canCraft(Map.of("item:minecraft:gravel", 1L, "item:minecraft:cobblestone", 1L), wanted,
                STONE_FROM_COBBLE, MAKES_STONE, alternatives));
        // A pure item pattern ignores the fluid part of the request; a pattern with a fluid does not.
        Map<String, Long> withFluid = Map.of("item:minecraft:stone", 3L, "fluid:minecraft:water", 1000L);
        // The stock here is the two-cobblestone map itself, enough for the 3 stone; the water in
        // the request is ignored.
        assertTrue(PatternMatcher.canCraft(STONE_FROM_COBBLE, withFluid, STONE_FROM_COBBLE, MAKES_STONE));
        // Once the outputs contain a fluid, the water in the request counts, and the pattern makes
        // lava, not water.
        assertFalse(PatternMatcher.canCraft(STONE_FROM_COBBLE, withFluid, STONE_FROM_COBBLE, Map.of("item:minecraft:stone", 3L, "fluid:minecraft:lava", 1L)));
        // With the fluid part dropped, nothing is left to request, which fails like an empty
        // request.
        assertFalse(PatternMatcher.canCraft(STONE_FROM_COBBLE, Map.of("fluid:minecraft:water", 1L), STONE_FROM_COBBLE, MAKES_STONE));
        // A virtual input is needed once, not once per craft.
        Map<String, Long> virtual = Map.of("item:gtmthings:virtual_item_provider", 1L, "item:minecraft:cobblestone", 2L);
        // Nine stone take three crafts and six cobblestone, but the virtual provider is needed
        // only once, not three times.
        assertTrue(PatternMatcher.canCraft(Map.of("item:gtmthings:virtual_item_provider", 1L, "item:minecraft:cobblestone", 6L),
                Map.of("item:minecraft:stone", 9L), virtual, MAKES_STONE));
        // Even a single craft fails when the stock lacks the virtual input.
        assertFalse(PatternMatcher.canCraft(STONE_FROM_COBBLE, MAKES_STONE, virtual, MAKES_STONE));
        // Chemical keys of any key type meet under one "chem:" id.
        assertEquals("chem:mekanism:hydrogen", PatternMatcher.normalizeId("type:appmek:chemical:mekanism:hydrogen"));
        assertEquals("type:appmek:chemical:", PatternMatcher.normalizeId("type:appmek:chemical:"));
        assertEquals("fluid:chemical:x", PatternMatcher.normalizeId("fluid:chemical:x"));
        Map<String, Long> gas = Map.of("type:appmek:chemical:mekanism:hydrogen", 10L);
        // The pattern names the gas by its type key while the stock uses the "chem:" form; one
        // craft for 3 stone needs all 10.
        assertTrue(PatternMatcher.canCraft(Map.of("chem:mekanism:hydrogen", 10L), MAKES_STONE, gas, MAKES_STONE));
        // Nine is one short of the 10 that one craft needs.
        assertFalse(PatternMatcher.canCraft(Map.of("chem:mekanism:hydrogen", 9L), MAKES_STONE, gas, MAKES_STONE));
    }

    @Test
    void seedPoolKeepsItsSlotsLimitsPendingPullsAndReturnedMaximum() {
        // The assertions below exercise two input slots of at most 10 each and an output capacity
        // of 5, where an output for a second id is refused.
        SeedPool pool = new SeedPool(2, 10, 1, 5);
        // Fifteen are asked but only 10 fit the slot.
        assertEquals(10, pool.extractInput("a", 15, false));
        assertEquals(0, pool.extractInput("a", 1, false), "slot full");
        // A simulated extract reports the 4 it could take but stores nothing.
        assertEquals(4, pool.extractInput("b", 4, true));
        assertEquals(Map.of("a", 10L), pool.getInputs(), "simulation moves nothing");
        pool.extractInput("b", 4, false);
        assertEquals(0, pool.extractInput("c", 1, false), "no free slot");
        // Nine outputs are offered but only 5 fit.
        assertEquals(5, pool.extractOutput("a", 9, false));
        assertEquals(0, pool.extractOutput("d", 1, false));
        // The returned figure for "a" is its 10 inputs plus its 5 outputs.
        assertEquals(15, pool.returnedOf("a"), "inputs and outputs together");
        // "b" holds 4, so a drain of 3 leaves 1 and the next drain gets only that 1.
        assertEquals(3, pool.drainInput("b", 3, false));
        assertEquals(1, pool.drainInput("b", 3, false));
        // Once "b" is emptied its slot is taken by a new id.
        assertEquals(1, pool.extractInput("c", 1, false), "drained slot is free again");
        assertEquals(4, pool.returnedOf("b"), "draining keeps the maximum");
        // Adding 2 below the recorded 4 leaves 4, so the returned value is a running maximum, not
        // a sum.
        pool.addReturned("b", 2);
        assertEquals(4, pool.returnedOf("b"));
        // Pulls take at most what is pending and count it down.
        assertEquals(0, pool.pullInput("a", 3, false), "nothing pending");
        // Pending amounts add up, here to 4.
        pool.addPending("a", 2);
        pool.addPending("a", 2);
        // A simulated pull returns 3 but leaves the pending count at 4.
        assertEquals(3, pool.pullInput("a", 3, true));
        assertEquals(4, pool.pendingOf("a"));
        assertEquals(3, pool.pullInput("a", 3, false));
        assertEquals(1, pool.pendingOf("a"));
        // Only 1 is still pending, so an output pull of 3 yields 1.
        assertEquals(1, pool.pullOutput("a", 3, false));
        assertEquals(0, pool.pendingOf("a"));
        // The real pulls came out of the stored amounts: inputs of "a" fell from 10 to 7 and
        // outputs from 5 to 4.
        assertEquals(Map.of("a", 7L, "c", 1L), pool.getInputs());
        assertEquals(Map.of("a", 4L), pool.getOutputs());
        pool.addPending("c", 5);
        // Removing more than is pending floors the count at zero.
        pool.removePending("c", 9);
        assertEquals(0, pool.pendingOf("c"));
        // The result, 3, is the smallest of the three arguments.
        assertEquals(3, SeedPool.clampTransfer(10, 3, 64), "pending under the cap");
    }

    /**
     * Builds the minimal formed grid: every cell a filler, the centre cell the centre state, and
     * one face centre the side state.
     */
    private static int[][][] formed() {
        int[][][] states = new int[3][3][3];
        for (int[][] plane : states) {
            for (int[] row : plane) {
                Arrays.fill(row, StructureRules.STATE_FILLER);
            }
        }
        states[1][1][1] = StructureRules.STATE_CENTER;
        states[1][1][0] = StructureRules.STATE_SIDE;
        return states;
    }

    @Test
    void structureNeedsCentreFillersAndOneFaceCentreSide() {
        assertTrue(StructureRules.isFormed(formed()));
        // Each change breaks one rule: the centre replaced, a corner emptied, a second centre, the
        // side removed, or a second side on the opposite face.
        int[][] changes = {
            {1, 1, 1, StructureRules.STATE_FILLER}, {0, 0, 0, StructureRules.STATE_NONE}, {2, 2, 2, StructureRules.STATE_CENTER},
            {1, 1, 0, StructureRules.STATE_FILLER}, {1, 1, 2, StructureRules.STATE_SIDE},
        };
        for (int[] change : changes) {
            int[][][] states = formed();
            states[change[0]][change[1]][change[2]] = change[3];
            assertFalse(StructureRules.isFormed(states), Arrays.toString(change));
        }
        // A side on an edge cell, not a face centre, leaves the structure unformed.
        int[][][] edgeSide = formed();
        edgeSide[1][1][0] = StructureRules.STATE_FILLER;
        edgeSide[0][0][1] = StructureRules.STATE_SIDE;
        assertFalse(StructureRules.isFormed(edgeSide), "side on an edge");
        // The side may sit on any face centre, here the one at the far x face.
        int[][][] otherFace = formed();
        otherFace[1][1][0] = StructureRules.STATE_FILLER;
        otherFace[2][1][1] = StructureRules.STATE_SIDE;
        assertTrue(StructureRules.isFormed(otherFace));
        // A grid of the wrong size and a null grid both return false instead of throwing.
        assertFalse(StructureRules.isFormed(new int[3][3][2]));
        assertFalse(StructureRules.isFormed(null));
    }
}
