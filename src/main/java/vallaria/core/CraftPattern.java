/*
 * Holds an immutable crafting recipe: an id plus input and output lists that the constructor
 * normalizes so each id appears once, with a positive total, in id order. The query methods scan
 * those lists, so a per-id lookup can stop at its first match. withReturns is a second way to
 * build one: it folds the amounts handed back for particular inputs into the outputs before the
 * same normalization runs.
 */
package vallaria.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class CraftPattern {
    private final String id;
    /**
     * These lists come from List.copyOf and cannot be modified, and their ids are unique with
     * positive amounts, so getInputs and getOutputs return them directly.
     */
    private final List<NamedAmount> inputs;
    private final List<NamedAmount> outputs;

    public CraftPattern(String id, List<NamedAmount> inputs, List<NamedAmount> outputs) {
        this.id = Objects.requireNonNull(id, "id");
        this.inputs = normalize(inputs, "inputs");
        this.outputs = normalize(outputs, "outputs");
    }

    public static CraftPattern withReturns(String id, List<NamedAmount> inputs, List<NamedAmount> outputs, Map<String, NamedAmount> returnedByInput) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(outputs, "outputs");
        Objects.requireNonNull(returnedByInput, "returnedByInput");
        // Returned amounts are appended once per matching input, and normalize merges them later.
        // For example, an output of bucket x1 plus a returned bucket x1 becomes a single bucket
        // x2.
        List<NamedAmount> allOutputs = new ArrayList<>(outputs);
        for (NamedAmount input : inputs) {
            NamedAmount returned = returnedByInput.get(input.id());
            if (returned != null) {
                allOutputs.add(returned);
            }
        }
        return new CraftPattern(id, inputs, allOutputs);
    }

    // Merges duplicate ids, drops non-positive totals and sorts by id.
    private static List<NamedAmount> normalize(List<NamedAmount> amounts, String name) {
        Objects.requireNonNull(amounts, name);
        LinkedHashMap<String, Long> totals = new LinkedHashMap<>();
        for (NamedAmount amount : amounts) {
            // Zero entries are skipped, but negative ones are merged, so {a:5, a:-2} totals a:3.
            // addExact throws ArithmeticException if a running total overflows long.
            if (amount.amount() == 0) continue;
            totals.merge(amount.id(), amount.amount(), Math::addExact);
        }
        List<NamedAmount> normalized = new ArrayList<>();
        for (Map.Entry<String, Long> entry : totals.entrySet()) {
            // An id whose merged total is zero or negative is dropped here.
            if (entry.getValue() > 0) {
                normalized.add(new NamedAmount(entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(normalized, (a, b) -> a.id().compareTo(b.id()));
        return List.copyOf(normalized);
    }

    public String getId() {
        return this.id;
    }

    public List<NamedAmount> getInputs() {
        return this.inputs;
    }

    public List<NamedAmount> getOutputs() {
        return this.outputs;
    }

    /**
     * Ids are unique after normalize, so the first match is the full amount. An absent id yields
     * 0.
     */
    public long amountIn(String id) {
        for (NamedAmount amount : this.inputs) {
            if (amount.id().equals(id)) {
                return amount.amount();
            }
        }
        return 0;
    }

    public long amountOut(String id) {
        for (NamedAmount amount : this.outputs) {
            if (amount.id().equals(id)) {
                return amount.amount();
            }
        }
        return 0;
    }

    public boolean consumesAny(Set<String> ids) {
        for (NamedAmount amount : this.inputs) {
            if (ids.contains(amount.id())) {
                return true;
            }
        }
        return false;
    }

    public boolean producesAny(Set<String> ids) {
        for (NamedAmount amount : this.outputs) {
            if (ids.contains(amount.id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inputs come first in id order, then any output ids not already listed. The LinkedHashMap
     * keeps each id at its first position.
     */
    public List<String> ingredientIds() {
        LinkedHashMap<String, Boolean> ids = new LinkedHashMap<>();
        for (NamedAmount amount : this.inputs) {
            ids.put(amount.id(), Boolean.TRUE);
        }
        for (NamedAmount amount : this.outputs) {
            ids.put(amount.id(), Boolean.TRUE);
        }
        return new ArrayList<>(ids.keySet());
    }

    @Override
    public String toString() {
        return this.id + ": " + this.inputs + " -> " + this.outputs;
    }
}
