// Stand-in for Applied Energistics 2 (appeng.api.storage): something keys can be inserted into and extracted from.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public interface MEStorage {
    /** @return the amount inserted */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** @return the amount extracted */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Adds everything stored into {@code out}. */
    void getAvailableStacks(KeyCounter out);

    /** A copy of everything stored. */
    default KeyCounter getAvailableStacks() {
        KeyCounter out = new KeyCounter();
        getAvailableStacks(out);
        return out;
    }
}
