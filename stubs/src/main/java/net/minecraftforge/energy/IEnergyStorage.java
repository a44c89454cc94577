// Stand-in for Forge 1.20.1 (net.minecraftforge.energy): something that stores Forge Energy (FE).
package net.minecraftforge.energy;

public interface IEnergyStorage {
    /** Adds up to maxReceive FE; returns how much was (or, simulating, would be) accepted. */
    int receiveEnergy(int maxReceive, boolean simulate);

    /** Removes up to maxExtract FE; returns how much was (or, simulating, would be) removed. */
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
