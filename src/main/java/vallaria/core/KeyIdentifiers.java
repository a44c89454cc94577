/*
 * Builds a string id for an AE key by putting "item:", "fluid:" or "type:" plus the type id and a
 * colon in front of the key's own id.
 */
package vallaria.core;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

public final class KeyIdentifiers {
    private KeyIdentifiers() {
    }

    public static String id(AEKey key) {
        AEKeyType type = key.getType();
        String prefix = type.equals(AEKeyType.items())
                ? "item:"
                : type.equals(AEKeyType.fluids()) ? "fluid:" : "type:" + type.getId() + ":";
        return prefix + key.getId();
    }
}
