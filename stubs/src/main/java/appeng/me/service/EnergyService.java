// Stand-in for Applied Energistics 2 (appeng.me.service): the grid's AE power store, paying the nodes' idle draw each tick.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

public class EnergyService implements IEnergyService {
    private final double maxPower;
    private double stored;
    /** The last idle draw could not be paid. */
    private boolean starved;

    public EnergyService(double stored, double maxPower) {
        this.maxPower = maxPower;
        this.stored = Math.min(stored, maxPower);
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double got = Math.min(multiplier.multiply(Math.max(0.0, amount)), stored);
        if (mode == Actionable.MODULATE) {
            stored -= got;
        }
        return multiplier.divide(got);
    }

    @Override
    public double injectPower(double amount, Actionable mode) {
        double accepted = Math.min(Math.max(0.0, amount), maxPower - stored);
        if (mode == Actionable.MODULATE) {
            stored += accepted;
        }
        return amount - accepted;
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public double getMaxStoredPower() {
        return maxPower;
    }

    @Override
    public boolean isNetworkPowered() {
        return !starved && stored > 0.0;
    }

    /** Pays one tick of idle draw; the network is unpowered while it cannot (called by the grid). */
    public void payIdle(double idle) {
        starved = stored < idle;
        if (!starved) {
            stored -= idle;
        }
    }
}
