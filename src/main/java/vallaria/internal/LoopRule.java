/*
 * Describes a reaction rewrite. A rule matches a reaction by its id or by its signature string.
 * applyTo keeps the reaction's id and inputs, appends the rule's outputs, and builds the return
 * map from the rule's overrides and input defaults. Inputs, outputs and overrides are copied into
 * unmodifiable collections at construction, so later changes to the caller's collections do not
 * reach the rule.
 */
package vallaria.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LoopRule {
    private final String id;
    private final String productKey;
    private final List<Species> inputs;
    private final List<Species> outputs;
    private final Map<String, Species> overrides;

    public LoopRule(String id, String productKey, List<Species> inputs,
                    List<Species> outputs, Map<String, Species> overrides) {
        this.id = id;
        this.productKey = productKey;
        // List.copyOf throws NullPointerException on a null element, so neither list can hold
        // nulls.
        this.inputs = inputs == null ? List.of() : List.copyOf(inputs);
        this.outputs = outputs == null ? List.of() : List.copyOf(outputs);
        // The LinkedHashMap copy keeps the overrides in insertion order.
        this.overrides = overrides == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(overrides));
    }

    public String getId() {
        return id;
    }

    public String getProductKey() {
        return productKey;
    }

    public List<Species> getInputs() {
        return inputs;
    }

    public List<Species> getOutputs() {
        return outputs;
    }

    public Map<String, Species> getOverrides() {
        return overrides;
    }

    public boolean matches(String reactionId, String productKey) {
        // A null id or productKey turns off that kind of match; a rule with both null matches
        // nothing.
        if (id != null && id.equals(reactionId)) {
            return true;
        }
        return this.productKey != null && this.productKey.equals(productKey);
    }

    // Input amounts already present on the base reaction take precedence over the rule's defaults.
    public Reaction applyTo(Reaction base) {
        Objects.requireNonNull(base, "base");
        Map<String, Species> mergedOverrides = new LinkedHashMap<>(overrides);

        // Each rule input takes the base reaction's amount when that is positive, otherwise the
        // rule default. For example, base x:4 with default 1 gives x:4, and a base without x gives
        // x:1. These entries replace any same-id entry from the overrides.
        for (Species input : inputs) {
            long fromBase = base.inputAmount(input.id());
            long amount = fromBase > 0L ? fromBase : input.amount();
            mergedOverrides.put(input.id(), new Species(input.id(), amount));
        }

        // Base outputs come first and the rule's outputs follow; duplicate ids are not combined
        // here.
        List<Species> mergedOutputs = new ArrayList<>(base.getOutputs());
        mergedOutputs.addAll(outputs);
        return Reaction.withReturns(base.getId(), base.getInputs(), mergedOutputs, mergedOverrides);
    }

    public static String signature(Reaction reaction) {
        // Writes each input as I<id>:<amount>; and then each output as O<id>:<amount>;, e.g.
        // "Ia:2;Ob:1;". Because the order matters, the same species listed in another order give a
        // different signature.
        StringBuilder builder = new StringBuilder();
        for (Species input : reaction.getInputs()) {
            builder.append('I').append(input.id()).append(':').append(input.amount()).append(';');
        }
        for (Species output : reaction.getOutputs()) {
            builder.append('O').append(output.id()).append(':').append(output.amount()).append(';');
        }
        return builder.toString();
    }
}
