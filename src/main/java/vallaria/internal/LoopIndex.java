/*
 * Process-wide lookup of LoopDefinitions, held in two concurrent maps: one keyed by id and one by
 * product key. register and unregister update both maps, but not as one atomic step. Each product
 * key points to the most recently registered definition that has it. A definition stays reachable
 * by id even when a later definition has taken over its product key.
 */
package vallaria.internal;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoopIndex {
    private static final ConcurrentHashMap<String, LoopDefinition> byProduct = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, LoopDefinition> byId = new ConcurrentHashMap<>();

    private LoopIndex() {
    }

    public static void register(LoopDefinition definition) {
        if (definition == null || definition.getProductKey() == null || definition.getProductKey().isEmpty()) {
            return;
        }
        // Re-registering an id first drops the old definition's product entry. The two-argument
        // remove leaves that product alone if another id has since claimed it.
        LoopDefinition replaced = byId.put(definition.getId(), definition);
        if (replaced != null) {
            byProduct.remove(replaced.getProductKey(), replaced);
        }
        // If two ids share a product key, the later registration wins the product lookup.
        byProduct.put(definition.getProductKey(), definition);
    }

    public static void unregister(String id) {
        LoopDefinition definition = byId.remove(id);
        if (definition != null) {
            byProduct.remove(definition.getProductKey(), definition);
        }
    }

    public static LoopDefinition findByProduct(String productId) {
        return productId == null ? null : byProduct.get(productId);
    }

    public static LoopDefinition findById(String id) {
        return id == null ? null : byId.get(id);
    }

    public static boolean isCategoryUsed(String category) {
        if (category == null) {
            return false;
        }
        // Scans only definitions that currently hold a product entry, so one shadowed by a later
        // registration with the same product is not counted.
        for (LoopDefinition definition : byProduct.values()) {
            if (definition.hasCategory(category)) {
                return true;
            }
        }
        return false;
    }

    public static Collection<LoopDefinition> all() {
        // A live view of the id map, not a snapshot; it reflects later registrations.
        return byId.values();
    }

    public static void clear() {
        byId.clear();
        byProduct.clear();
    }

    public static Map<String, Long> categoriesFor(String productId) {
        LoopDefinition definition = findByProduct(productId);
        // An unknown or null product gives an empty map.
        return definition == null ? Map.of() : definition.getCategories();
    }
}
