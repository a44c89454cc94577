package vallaria.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One irreversible reaction with per-species inputs and outputs plus an id
 * for logging.
 *
 * <p>Within each side, same-named species are summed and zero or non-positive
 * totals are dropped; both sides are sorted by species name.
 *
 * <p>Returned species — drained containers, fluid tanks that come back empty
 * after the recipe — are expressed as extra <b>outputs</b> via
 * {@link Reaction#withReturns}, keeping the solver purely stoichiometric on
 * the inputs/outputs lists.
 */
public final class Reaction {

    private final String id;
    private final List<Species> inputs;
    private final List<Species> outputs;

    public Reaction(final String id,
                    final List<Species> inputs,
                    final List<Species> outputs) {
        this.id = Objects.requireNonNull(id, "id");
        this.inputs = normalize(inputs, "inputs");
        this.outputs = normalize(outputs, "outputs");
    }

    /**
     * Build a reaction whose inputs return a container (e.g. fluid recipes
     * that receive a filled tank and return an empty one), by adding the
     * returned species from {@code returnedByInput} to the outputs.
     *
     * @param id        reaction id for logging
     * @param inputs    species consumed
     * @param outputs   ordinary produced items
     * @param returnedByInput mapping {@code input species name -> returned
     *                        container species}. The returned species is
     *                        appended to the reaction's outputs. Inputs
     *                        without an entry return nothing.
     */
    public static Reaction withReturns(final String id,
                                       final List<Species> inputs,
                                       final List<Species> outputs,
                                       final Map<String, Species> returnedByInput) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(outputs, "outputs");
        Objects.requireNonNull(returnedByInput, "returnedByInput");
        final List<Species> mergedOut = new ArrayList<>(outputs);
        for (final Species in : inputs) {
            // The lookup is per input entry, so an input listed twice appends its returned species
            // twice. Example: bucket:1 listed twice with bucket -> empty:1 yields empty:2 after
            // normalization.
            final Species persistent = returnedByInput.get(in.name());
            if (persistent != null) {
                mergedOut.add(persistent);
            }
        }
        return new Reaction(id, inputs, mergedOut);
    }

    private static List<Species> normalize(final List<Species> in, final String name) {
        Objects.requireNonNull(in, name);
        // Aggregate by name, dropping zeros.
        final Map<String, Long> acc = new LinkedHashMap<>();
        for (final Species species : in) {
            // Zero amounts are skipped before merging, so they never create an entry.
            if (species.amount() == 0) {
                continue;
            }
            // addExact throws ArithmeticException on overflow instead of wrapping.
            acc.merge(species.name(), species.amount(), Math::addExact);
        }
        final List<Species> out = new ArrayList<>();
        for (final Map.Entry<String, Long> entry : acc.entrySet()) {
            // Negative amounts can cancel positive ones, and totals of zero or less are dropped.
            // Example: a:3 with a:-3 leaves no entry for a.
            if (entry.getValue() > 0) {
                out.add(new Species(entry.getKey(), entry.getValue()));
            }
        }
        // Sorting by name makes the side order independent of input order.
        Collections.sort(out, (a, b) -> a.name().compareTo(b.name()));
        // The list is immutable, so the getters can return it without copying.
        return List.copyOf(out);
    }

    public String getId() {
        return id;
    }

    public List<Species> getInputs() {
        return inputs;
    }

    public List<Species> getOutputs() {
        return outputs;
    }

    /** Input amount for {@code name}, or 0 if not consumed. */
    public long inputAmount(final String name) {
        // Names are unique per side after normalization, so the first match is the full amount.
        for (final Species s : inputs) {
            if (s.name().equals(name)) {
                return s.amount();
            }
        }
        return 0L;
    }

    /** Output amount for {@code name}, or 0 if not produced. */
    public long outputAmount(final String name) {
        for (final Species s : outputs) {
            if (s.name().equals(name)) {
                return s.amount();
            }
        }
        return 0L;
    }

    /** True iff this reaction consumes at least one of the listed species. */
    public boolean consumesAny(final Set<String> names) {
        for (final Species s : inputs) {
            if (names.contains(s.name())) {
                return true;
            }
        }
        return false;
    }

    /** True iff this reaction produces at least one of the listed species. */
    public boolean producesAny(final Set<String> names) {
        for (final Species s : outputs) {
            if (names.contains(s.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * First-seen order, inputs first; a species on both sides appears once.
     */
    public List<String> speciesNames() {
        final Map<String, Boolean> seen = new LinkedHashMap<>();
        for (final Species s : inputs) {
            seen.put(s.name(), Boolean.TRUE);
        }
        for (final Species s : outputs) {
            seen.put(s.name(), Boolean.TRUE);
        }
        return new ArrayList<>(seen.keySet());
    }

    @Override
    public String toString() {
        return id + ": " + inputs + " -> " + outputs;
    }
}
