// Stand-in for Forge 1.20.1 (net.minecraftforge.common.capabilities): the capabilities Forge itself defines.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("forge:energy");

    private ForgeCapabilities() {
    }
}
