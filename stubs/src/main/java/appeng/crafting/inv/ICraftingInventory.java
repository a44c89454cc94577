// Stand-in for Applied Energistics 2 (appeng.crafting.inv): an inventory a crafting job keeps items in.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface ICraftingInventory {
    void insert(AEKey what, long amount, Actionable mode);

    /** @return the amount extracted */
    long extract(AEKey what, long amount, Actionable mode);
}
