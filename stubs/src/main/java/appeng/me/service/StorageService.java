// Stand-in for Applied Energistics 2 (appeng.me.service): the grid's ME storage, limited to a total amount; arrivals are reported to the crafting CPUs.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class StorageService implements IStorageService, MEStorage {
    private final KeyCounter stored = new KeyCounter();
    private final long capacity;
    private final CraftingService crafting;
    private long total;

    public StorageService(long capacity, CraftingService crafting) {
        this.capacity = capacity;
        this.crafting = crafting;
    }

    @Override
    public MEStorage getInventory() {
        return this;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Room here is one plain total over all keys, while in AE2 it comes from the storage cells
        // and other storage mounted on the grid.
        long inserted = Math.min(Math.max(0L, amount), capacity - total);
        if (inserted <= 0L || what == null) {
            return 0L;
        }
        if (mode == Actionable.MODULATE) {
            stored.add(what, inserted);
            total += inserted;
            crafting.onItemsInserted(what, inserted);
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = what == null ? 0L : Math.min(Math.max(0L, amount), stored.get(what));
        if (extracted > 0L && mode == Actionable.MODULATE) {
            stored.remove(what, extracted);
            stored.removeZeros();
            total -= extracted;
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(stored);
    }

    public long getStoredTotal() {
        return total;
    }
}
