package vallaria.internal;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Pure helper merging amount maps by taking, per key, the maximum positive
 * amount — shared entries are not double-counted. Non-positive and null
 * amounts and null maps are skipped.
 */
public final class MapMerger {

    private MapMerger() {
    }

    /** Component-wise max merge of any number of maps into a fresh sorted map. */
    @SafeVarargs
    public static Map<String, Long> mergeMaxAll(final Map<String, Long>... maps) {
        Objects.requireNonNull(maps, "maps");
        // TreeMap gives sorted keys; it throws on a null key.
        final Map<String, Long> out = new TreeMap<>();
        for (final Map<String, Long> m : maps) mergeInto(out, m);
        return out;
    }

    /** Batch of maps merged into a fresh sorted map. */
    public static Map<String, Long> mergeMaxAll(final Iterable<Map<String, Long>> maps) {
        Objects.requireNonNull(maps, "maps");
        final Map<String, Long> out = new TreeMap<>();
        for (final Map<String, Long> m : maps) mergeInto(out, m);
        return out;
    }

    private static void mergeInto(final Map<String, Long> out, final Map<String, Long> src) {
        if (src == null) return;
        for (final Map.Entry<String, Long> e : src.entrySet()) {
            // A null amount counts as 0 and is skipped along with the non-positive amounts.
            final long v = e.getValue() == null ? 0L : e.getValue();
            if (v <= 0) continue;
            // Max, not sum: {a:3} and {a:5} merge to {a:5}.
            out.merge(e.getKey(), v, Math::max);
        }
    }
}
