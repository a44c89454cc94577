// Stand-in for Applied Energistics 2 (appeng.crafting.inv): an unlimited crafting inventory backed by a key counter.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public class ListCraftingInventory implements ICraftingInventory {
    public final KeyCounter list = new KeyCounter();

    @Override
    public void insert(AEKey what, long amount, Actionable mode) {
        if (amount > 0L && mode == Actionable.MODULATE) {
            list.add(what, amount);
        }
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode) {
        long extracted = Math.min(Math.max(0L, amount), list.get(what));
        if (extracted > 0L && mode == Actionable.MODULATE) {
            list.remove(what, extracted);
            list.removeZeros();
        }
        return extracted;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
    }
}
