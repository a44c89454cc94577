/*
 * Adds up per-key amounts from several maps into a new TreeMap sorted by key. Both merge overloads
 * pass each map in turn to mergeInto. mergeInto skips null maps and ignores null, zero or negative
 * values, so only positive amounts are summed; for example {a=2} and {a=3, b=-1} give {a=5}.
 */
package vallaria.core;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class MapMerger {

    private MapMerger() {}

    @SafeVarargs
    public static Map<String, Long> merge(Map<String, Long>... maps) {
        Objects.requireNonNull(maps, "maps");
        TreeMap<String, Long> merged = new TreeMap<>();
        for (var map : maps) mergeInto(merged, map);
        return merged;
    }

    public static Map<String, Long> merge(Iterable<Map<String, Long>> maps) {
        Objects.requireNonNull(maps, "maps");
        TreeMap<String, Long> merged = new TreeMap<>();
        for (var map : maps) mergeInto(merged, map);
        return merged;
    }

    private static void mergeInto(Map<String, Long> current, Map<String, Long> additional) {
        if (additional == null) return;

        for (var entry : additional.entrySet()) {
            long delta = entry.getValue() == null ? 0L : entry.getValue();
            if (delta <= 0L) continue;

            current.merge(entry.getKey(), delta, Long::sum);
        }
    }
}
