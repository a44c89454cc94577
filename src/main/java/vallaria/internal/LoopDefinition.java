/*
 * Immutable record of a loop: an id, the product key it is indexed under, and two name-to-amount
 * maps (categories and amounts). Both maps are filtered at construction down to positive entries.
 * LoopIndex looks definitions up by product and category, and LoopMerger adds the amounts map to a
 * reaction's outputs.
 */
package vallaria.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class LoopDefinition {
    private final String id;
    private final String productKey;
    private final Map<String, Long> categories;
    private final Map<String, Long> amounts;

    public LoopDefinition(String id, String productKey, Map<String, Long> categories,
                          Map<String, Long> amounts) {
        // A null id or productKey throws NullPointerException naming the argument; empty strings
        // are accepted here, though LoopIndex ignores an empty product key.
        this.id = Objects.requireNonNull(id, "id");
        this.productKey = Objects.requireNonNull(productKey, "productKey");
        this.categories = copyPositive(categories);
        this.amounts = copyPositive(amounts);
    }

    // Keeps only entries with a non-null key and a positive value.
    private static Map<String, Long> copyPositive(Map<String, Long> source) {
        if (source == null || source.isEmpty()) {
            // A null or empty source gives the shared immutable empty map.
            return Map.of();
        }
        // Insertion order follows the source, and that order is the order LoopMerger appends loop
        // outputs in; e.g. {a=2, b=0, c=null} becomes {a=2}.
        Map<String, Long> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : source.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            filtered.put(entry.getKey(), entry.getValue());
        }
        // Read-only, so the getters can hand the map out directly.
        return Collections.unmodifiableMap(filtered);
    }

    public String getId() {
        return id;
    }

    public String getProductKey() {
        return productKey;
    }

    public Map<String, Long> getCategories() {
        return categories;
    }

    public Map<String, Long> getAmounts() {
        return amounts;
    }

    public boolean hasCategory(String category) {
        return categories.containsKey(category);
    }

    @Override
    public String toString() {
        return "LoopDefinition{id=" + id
                + ", product=" + productKey
                + ", cat=" + categories
                + ", by=" + amounts + "}";
    }
}
