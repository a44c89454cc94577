/*
 * Decides whether running one pattern enough times to cover a request can be fed from a stock map.
 * Each public canCraft overload delegates to the six-argument form. That form normalizes every
 * map: ids are rewritten, null or non-positive amounts are dropped and colliding ids are summed.
 * When the pattern has only item keys, it narrows everything to item keys, then passes the result
 * to canCraftWith. canCraftWith works out the craft count from the outputs, checks virtual inputs
 * as one pooled count, and checks each other input scaled by that count through hasEnough, which
 * can fall back to alternative ids.
 */
package vallaria.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PatternMatcher {
    private PatternMatcher() {
    }

    public static boolean canCraft(
            Map<String, Long> availableStock,
            Map<String, Long> requestedOutputs,
            Map<String, Long> patternInputs,
            Map<String, Long> patternOutputs
    ) {
        // Null alternatives and ids are accepted here, because normalization turns them into empty
        // collections.
        return canCraft(availableStock, requestedOutputs, patternInputs, patternOutputs, null, null);
    }

    public static boolean canCraft(
            Map<String, Long> availableStock,
            Map<String, Long> requestedOutputs,
            Map<String, Long> patternInputs,
            Map<String, Long> patternOutputs,
            Map<String, List<String>> alternatives
    ) {
        return canCraft(availableStock, requestedOutputs, patternInputs, patternOutputs, alternatives, null);
    }

    public static boolean canCraft(
            Map<String, Long> availableStock,
            Map<String, Long> requestedOutputs,
            Map<String, Long> patternInputs,
            Map<String, Long> patternOutputs,
            Map<String, List<String>> alternatives,
            Set<String> availableIds
    ) {
        // A missing request or missing pattern outputs fails before any normalization work is
        // done.
        if (requestedOutputs == null || requestedOutputs.isEmpty() || patternOutputs == null || patternOutputs.isEmpty()) {
            return false;
        }
        Map<String, Long> normalizedStock = normalizeAmounts(availableStock);
        Map<String, Long> normalizedRequestedOutputs = normalizeAmounts(requestedOutputs);
        Map<String, Long> normalizedPatternInputs = normalizeAmounts(patternInputs);
        Map<String, Long> normalizedPatternOutputs = normalizeAmounts(patternOutputs);
        Map<String, List<String>> normalizedAlternatives = normalizeAlternatives(alternatives);
        Set<String> normalizedAvailableIds = normalizeIds(availableIds);

        // Pure item patterns are matched against item keys only.
        if (!hasNonItemKeys(normalizedPatternInputs, normalizedPatternOutputs)) {
            // Non-item requests are dropped on this path, so a request such as {"fluid:water":
            // 1000} against an item-only pattern leaves nothing and returns false. Stock is
            // filtered the same way, so fluid or chemical stock is ignored here. Alternatives pass
            // through unfiltered.
            Map<String, Long> itemRequestedOutputs = itemsOnly(normalizedRequestedOutputs);
            if (itemRequestedOutputs.isEmpty()) {
                return false;
            }
            return canCraftWith(
                    itemsOnly(normalizedStock),
                    itemRequestedOutputs,
                    itemsOnly(normalizedPatternInputs),
                    itemsOnly(normalizedPatternOutputs),
                    normalizedAlternatives,
                    normalizedAvailableIds
            );
        }

        return canCraftWith(
                normalizedStock,
                normalizedRequestedOutputs,
                normalizedPatternInputs,
                normalizedPatternOutputs,
                normalizedAlternatives,
                normalizedAvailableIds
        );
    }

    private static Set<String> normalizeIds(Set<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return Set.of();
        }
        Set<String> normalized = new LinkedHashSet<>();
        for (String id : ids) {
            String value = normalizeId(id);
            if (value != null) {
                normalized.add(value);
            }
        }
        return normalized;
    }

    // Rewrites "type:...chemical:<id>" keys to "chem:<id>"; other keys are returned unchanged.
    public static String normalizeId(String key) {
        if (key == null) {
            return null;
        }
        // Keys already in item, fluid or chem form pass through untouched.
        if (key.startsWith("item:") || key.startsWith("fluid:")) {
            return key;
        }
        if (key.startsWith("chem:")) {
            return key;
        }
        // indexOf finds the first "chemical:", so "type:chemical:x" becomes "chem:x". A "type:"
        // key without that marker, or with nothing after it, is returned as given.
        int chemicalIndex = key.indexOf("chemical:");
        if (key.startsWith("type:") && chemicalIndex > 0) {
            String value = key.substring(chemicalIndex + "chemical:".length());
            if (value.isEmpty()) {
                return key;
            }
            return "chem:" + value;
        }
        return key;
    }

    /**
     * Returns a new map in which each key has passed through normalizeId, skipping null keys, null
     * values and amounts of zero or less. Two raw keys that normalize to the same id are summed. A
     * null or empty input gives an immutable empty map.
     */
    private static Map<String, Long> normalizeAmounts(Map<String, Long> amounts) {
        if (amounts == null || amounts.isEmpty()) {
            return Map.of();
        }
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : amounts.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            String id = normalizeId(entry.getKey());
            out.merge(id, entry.getValue(), Long::sum);
        }
        return out;
    }

    /**
     * Maps each normalized main id to its normalized alternatives, dropping nulls, repeats and any
     * alternative equal to the main id. Entries whose lists end up empty are left out. When two
     * raw keys normalize to the same main id, the second list is appended to the first without
     * repeats, keeping first-seen order.
     */
    private static Map<String, List<String>> normalizeAlternatives(Map<String, List<String>> alternatives) {
        if (alternatives == null || alternatives.isEmpty()) {
            return Map.of();
        }
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : alternatives.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            String mainId = normalizeId(entry.getKey());
            List<String> alts = new ArrayList<>(entry.getValue().size());
            for (String alt : entry.getValue()) {
                String normalizedAlt = normalizeId(alt);
                if (normalizedAlt == null || normalizedAlt.equals(mainId) || alts.contains(normalizedAlt)) {
                    continue;
                }
                alts.add(normalizedAlt);
            }
            if (!alts.isEmpty()) {
                out.merge(mainId, alts, (old, next) -> {
                    List<String> merged = new ArrayList<>(old);
                    for (String alt : next) {
                        if (!merged.contains(alt)) {
                            merged.add(alt);
                        }
                    }
                    return merged;
                });
            }
        }
        return out;
    }

    /**
     * Returns true as soon as either map holds a key not starting with "item:". This choice
     * decides whether canCraft takes the full-map path.
     */
    private static boolean hasNonItemKeys(Map<String, Long> inputs, Map<String, Long> outputs) {
        for (String key : outputs.keySet()) {
            if (!isItemKey(key)) {
                return true;
            }
        }
        for (String key : inputs.keySet()) {
            if (!isItemKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isItemKey(String key) {
        return key != null && key.startsWith("item:");
    }

    private static boolean isFluidKey(String key) {
        return key != null && key.startsWith("fluid:");
    }

    private static boolean isVirtualProvider(String k) {
        return k != null && (k.contains("virtual_item_provider") || k.contains("gtmthings:virtual"));
    }

    /**
     * Matching is by substring anywhere in the key, so any key containing "nanites" or ":virtual"
     * counts as virtual whatever its prefix.
     */
    private static boolean isVirtualKey(String k) {
        if (isVirtualProvider(k)) return true;
        return k != null && (k.contains("nanites") || k.contains(":virtual"));
    }

    /**
     * Copies only "item:" keys with positive amounts into a new map, keeping their order.
     */
    private static Map<String, Long> itemsOnly(Map<String, Long> amounts) {
        if (amounts == null || amounts.isEmpty()) {
            return Map.of();
        }
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : amounts.entrySet()) {
            if (isItemKey(entry.getKey()) && entry.getValue() != null && entry.getValue() > 0L) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }

    /**
     * Works on maps that canCraft has already normalized, so keys are unique, amounts are positive
     * and no map is null.
     */
    private static boolean canCraftWith(
            Map<String, Long> availableStock,
            Map<String, Long> requestedOutputs,
            Map<String, Long> patternInputs,
            Map<String, Long> patternOutputs,
            Map<String, List<String>> alternatives,
            Set<String> availableIds
    ) {
        if (requestedOutputs.isEmpty() || patternOutputs.isEmpty()) {
            return false;
        }
        // Number of crafts needed to cover every requested output (rounded up).
        long craftCount = 1L;
        // Every requested id must be a pattern output, or the check fails. The ceiling division
        // gives the crafts needed per output; for example, a request of 10 with 4 per craft needs
        // (10 + 3) / 4 = 3. The largest value across outputs wins, so a single count meets every
        // request.
        for (Map.Entry<String, Long> ro : requestedOutputs.entrySet()) {
            Long perCraftBase = patternOutputs.get(ro.getKey());
            if (perCraftBase == null || perCraftBase <= 0L) {
                return false;
            }
            long craftNeed = ro.getValue() <= 0L ? 0L : (ro.getValue() + perCraftBase - 1L) / perCraftBase;
            if (craftNeed > craftCount) {
                craftCount = craftNeed;
            }
        }
        if (craftCount < 1L) {
            craftCount = 1L;
        }
        // Confirms that the per-craft amount times craftCount covers each request before any
        // inputs are checked.
        for (Map.Entry<String, Long> ro : requestedOutputs.entrySet()) {
            Long perCraftBase = patternOutputs.get(ro.getKey());
            if (perCraftBase == null || perCraftBase * craftCount < ro.getValue()) {
                return false;
            }
        }
        // Virtual inputs are not scaled; the stock only needs at least one per virtual input kind.
        long virtualInputCount = 0L;
        long virtualStockCount = 0L;
        for (Map.Entry<String, Long> pi : patternInputs.entrySet()) {
            if (isVirtualKey(pi.getKey())) virtualInputCount++;
        }
        // Stock is summed over every virtual key rather than matched per kind. So one virtual
        // stock entry of amount 2 satisfies a pattern with two distinct virtual inputs.
        for (Map.Entry<String, Long> he : availableStock.entrySet()) {
            if (isVirtualKey(he.getKey())) virtualStockCount += he.getValue();
        }
        if (virtualInputCount > 0L && virtualStockCount < virtualInputCount) return false;
        for (Map.Entry<String, Long> patternInput : patternInputs.entrySet()) {
            if (patternInput.getValue() == null || patternInput.getValue() <= 0L) {
                continue;
            }
            String key = patternInput.getKey();
            if (isVirtualKey(key)) continue;
            // Each non-virtual input is scaled by the craft count; for example, 3 per craft over 3
            // crafts needs 9.
            long need = patternInput.getValue() * craftCount;
            if (!hasEnough(availableStock, key, need, alternatives)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Succeeds if the main key, or any one alternative on its own, holds the needed amount.
     * Amounts are not pooled: with a need of 9, a main stock of 5 and alternatives of 4 and 6, the
     * result is false. A key with no alternatives entry fails once its main stock is short.
     */
    private static boolean hasEnough(
            Map<String, Long> availableStock,
            String key,
            long need,
            Map<String, List<String>> alternatives
    ) {
        if (availableStock.getOrDefault(key, 0L) >= need) {
            return true;
        }
        if (alternatives == null) {
            return false;
        }
        List<String> alts = alternatives.get(key);
        if (alts == null) {
            return false;
        }
        for (String alt : alts) {
            if (availableStock.getOrDefault(alt, 0L) >= need) {
                return true;
            }
        }
        return false;
    }
}
