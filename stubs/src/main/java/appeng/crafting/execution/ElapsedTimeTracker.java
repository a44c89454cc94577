// Stand-in for Applied Energistics 2 (appeng.crafting.execution): start time and item progress of a crafting job.
package appeng.crafting.execution;

import appeng.api.stacks.AEKeyType;

public class ElapsedTimeTracker {
    private final long startNanos = System.nanoTime();
    /** Amounts in units of their key type (e.g. fluids per bucket), rounded up. */
    private long maxItems;
    private long remainingItems;

    private static long units(long amount, AEKeyType type) {
        long per = Math.max(1, type.getAmountPerUnit());
        return (amount + per - 1) / per;
    }

    void addMaxItems(long amount, AEKeyType type) {
        long units = units(amount, type);
        maxItems += units;
        remainingItems += units;
    }

    void decrementItems(long amount, AEKeyType type) {
        remainingItems = Math.max(0L, remainingItems - units(amount, type));
    }

    public long getElapsedTime() {
        return System.nanoTime() - startNanos;
    }

    public long getStartItemCount() {
        return maxItems;
    }

    public long getRemainingItemCount() {
        return remainingItems;
    }
}
