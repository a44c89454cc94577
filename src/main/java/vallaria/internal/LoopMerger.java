/*
 * Adds loop by-products to reactions. For each reaction, the first output whose id has an indexed
 * LoopDefinition with non-empty amounts supplies extra outputs. Those extra amounts are summed
 * into the reaction's existing outputs. The reaction set is rebuilt only when some amount actually
 * changed; otherwise the caller's instance comes back unchanged.
 */
package vallaria.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LoopMerger {

    private LoopMerger() {
    }

    // Adds the loop amounts of the first indexed product to each reaction's outputs.
    public static ReactionSet merge(ReactionSet reactions) {
        if (reactions == null || reactions.reactions().isEmpty()) {
            return reactions;
        }

        List<Reaction> merged = new ArrayList<>(reactions.reactions().size());
        boolean changed = false;

        for (Reaction reaction : reactions.reactions()) {
            LoopDefinition loop = null;
            for (Species output : reaction.getOutputs()) {
                LoopDefinition candidate = LoopIndex.findByProduct(output.id());
                // Definitions with an empty amounts map are skipped, so a later output can still
                // supply the loop.
                if (candidate != null && !candidate.getAmounts().isEmpty()) {
                    loop = candidate;
                    break;
                }
            }
            if (loop == null) {
                merged.add(reaction);
                continue;
            }

            Map<String, Long> outputs = new LinkedHashMap<>();
            for (Species output : reaction.getOutputs()) {
                // Duplicate output ids are folded into one entry, in order of first appearance,
                // e.g. [a:2, a:3] becomes a:5.
                outputs.merge(output.id(), output.amount(), Long::sum);
            }
            for (Map.Entry<String, Long> amount : loop.getAmounts().entrySet()) {
                long before = outputs.getOrDefault(amount.getKey(), 0L);
                // e.g. an existing b:4 plus loop b:2 gives b:6; a loop id the reaction did not
                // output is appended at the end.
                outputs.merge(amount.getKey(), amount.getValue(), Long::sum);
                if (outputs.get(amount.getKey()) != before) {
                    changed = true;
                }
            }

            // The new reaction keeps the original id and inputs; only the outputs are replaced.
            merged.add(new Reaction(reaction.getId(), reaction.getInputs(), toEntries(outputs)));
        }

        // If no amount changed, the rebuilt list is thrown away and the argument is returned as it
        // was.
        return changed ? new ReactionSet(merged) : reactions;
    }

    private static List<Species> toEntries(Map<String, Long> map) {
        List<Species> result = new ArrayList<>(map.size());
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            result.add(new Species(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
