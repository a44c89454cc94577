// Stand-in for Applied Energistics 2 (appeng.api.networking): an ME network and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

import java.util.Collection;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ICraftingService getCraftingService();

    Collection<IGridNode> getNodes();
}
