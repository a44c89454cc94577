/*
 * Singleton holding shared state: a concurrent set of blocked reaction ids and a copy-on-write
 * list of LoopRules. isActive checks the block set, and applyRules rewrites a ReactionSet using
 * the rules in the order they were added. blockedIdSet and rules return immutable snapshots, so
 * callers cannot change the registry through them.
 */
package vallaria.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoopRegistry {
    private static final LoopRegistry INSTANCE = new LoopRegistry();

    private final Set<String> blockedIds = ConcurrentHashMap.newKeySet();

    /**
     * Copy-on-write lets applyRules iterate without locking while rules are added concurrently;
     * each pass sees a fixed snapshot.
     */
    private final List<LoopRule> rules = new CopyOnWriteArrayList<>();

    public static LoopRegistry instance() {
        return INSTANCE;
    }

    public void addBlocked(String reactionId) {
        // Null and blank ids are never stored, so isBlocked is false for them.
        if (reactionId != null && !reactionId.isBlank()) {
            blockedIds.add(reactionId);
        }
    }

    public void removeBlocked(String reactionId) {
        if (reactionId != null) {
            blockedIds.remove(reactionId);
        }
    }

    public boolean isBlocked(String reactionId) {
        return reactionId != null && blockedIds.contains(reactionId);
    }

    public Set<String> blockedIdSet() {
        // An immutable snapshot; blocks added or removed later do not show in it.
        return Set.copyOf(blockedIds);
    }

    public void addRule(LoopRule rule) {
        if (rule != null) {
            rules.add(rule);
        }
    }

    public void clearRules() {
        rules.clear();
    }

    public void clearAll() {
        blockedIds.clear();
        rules.clear();
    }

    public List<LoopRule> rules() {
        return List.copyOf(rules);
    }

    /**
     * Unstable reactions are always active, blocked or not; stable ones only while not blocked.
     */
    public boolean isActive(String reactionId, boolean unstable) {
        return unstable || !isBlocked(reactionId);
    }

    // Replaces each reaction with the result of the first rule matching its id or signature.
    public ReactionSet applyRules(ReactionSet reactions) {
        // With no rules, the argument, even null, is returned as the same instance.
        if (reactions == null || rules.isEmpty()) {
            return reactions;
        }
        List<Reaction> transformed =
                new ArrayList<>(reactions.reactions().size());
        for (Reaction reaction : reactions.reactions()) {
            Reaction replacement = null;
            // The signature is built once per reaction and then compared with every rule's product
            // key.
            String productKey = LoopRule.signature(reaction);
            for (LoopRule rule : rules) {
                // Earlier-added rules win; the first rule matching by id or by signature ends the
                // search.
                if (rule.matches(reaction.getId(), productKey)) {
                    replacement = rule.applyTo(reaction);
                    break;
                }
            }
            transformed.add(replacement != null ? replacement : reaction);
        }
        // A new set is returned even when no rule matched any reaction.
        return new ReactionSet(transformed);
    }
}
