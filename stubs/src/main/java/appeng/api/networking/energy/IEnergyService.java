// Stand-in for Applied Energistics 2 (appeng.api.networking.energy): the grid's stored AE power.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    /** @return the amount extracted (in the caller's units, before the multiplier) */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    /** @return the amount that did not fit */
    double injectPower(double amount, Actionable mode);

    double getStoredPower();

    double getMaxStoredPower();

    boolean isNetworkPowered();
}
