// Stand-in for Applied Energistics 2 (appeng.api.networking.storage): the grid's ME storage.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
