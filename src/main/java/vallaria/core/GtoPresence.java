/*
 * Reports whether either of two external classes can be loaded and caches the answer in a volatile
 * field. Later calls read the field without locking, and the first callers synchronize on the
 * class so the class lookups run only once.
 */
package vallaria.core;

public final class GtoPresence {
    private static volatile Boolean cachedPresence;

    private GtoPresence() {
    }

    public static boolean isPresent() {
        Boolean cached = cachedPresence;
        if (cached != null) {
            return cached;
        }
        // Re-checks inside the lock so that racing first callers do not repeat the lookups.
        synchronized (GtoPresence.class) {
            if (cachedPresence == null) {
                boolean present = false;
                try {
                    Class.forName("com.gtolib.api.recipe.RecipeBuilder");
                    present = true;
                } catch (Throwable ignored) {
                }
                if (!present) {
                    try {
                        Class.forName("com.gtocore.common.data.GTORecipeTypes");
                        present = true;
                    } catch (Throwable ignored) {
                    }
                }
                cachedPresence = present;
            }
            return cachedPresence;
        }
    }
}
