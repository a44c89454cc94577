// Stand-in for Applied Energistics 2 (appeng.crafting.execution): a CPU's job, its inventory and the pushes it made this tick.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.crafting.inv.ListCraftingInventory;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class CraftingCpuLogic {
    /** Pushes a CPU may make per tick. */
    public static final int PUSHES_PER_TICK = 1;

    /** usedOps[0] counts this tick's pushes (starting from whatever it holds, then reset to 0 after the tick); [1] and [2] are not used here. */
    private final int[] usedOps = new int[3];
    @Nullable
    private ExecutingCraftingJob job;
    /** The job's inputs, moved out of storage when the job starts. */
    private final ListCraftingInventory inventory = new ListCraftingInventory();

    public boolean hasJob() {
        return job != null;
    }

    /**
     * Starts a job of {@code times} runs of the pattern if none runs: the inputs for all runs (the first possible stack of
     * each input that storage holds in full) move from storage into the CPU inventory. False, with nothing moved, when
     * storage lacks an input.
     */
    public boolean trySubmitJob(MEStorage storage, IPatternDetails pattern, long times) {
        if (job != null || times <= 0) {
            return false;
        }
        KeyCounter needed = new KeyCounter();
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack chosen = null;
            for (GenericStack option : input.getPossibleInputs()) {
                long amount = Math.multiplyExact(Math.multiplyExact(option.amount(), input.getMultiplier()), times);
                long total = needed.get(option.what()) + amount;
                if (storage.extract(option.what(), total, Actionable.SIMULATE, IActionSource.empty()) >= total) {
                    needed.add(option.what(), amount);
                    chosen = option;
                    break;
                }
            }
            if (chosen == null) {
                return false;
            }
        }
        for (var e : needed) {
            long got = storage.extract(e.getKey(), e.getLongValue(), Actionable.MODULATE, IActionSource.empty());
            inventory.insert(e.getKey(), got, Actionable.MODULATE);
        }
        job = new ExecutingCraftingJob(pattern, times);
        return true;
    }

    /** One tick: push runs to the providers, reset the push budget, finish the job when all is pushed and received. */
    public void tickCraftingLogic(MEStorage storage, Function<IPatternDetails, List<ICraftingProvider>> providers) {
        if (job == null) {
            return;
        }
        job.executeTasks(inventory, providers, usedOps, PUSHES_PER_TICK);
        Arrays.fill(usedOps, 0);
        if (job.isDone()) {
            job = null;
            for (var e : inventory.list) {
                storage.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE, IActionSource.empty());
            }
            inventory.clear();
        }
    }

    /** An amount arrived in storage; returns how much of it the job awaited. */
    public long onItemsInserted(AEKey what, long amount) {
        return job == null ? 0L : job.received(what, amount);
    }

    /** Runs not yet pushed (0 without a job). */
    public long getRemainingRuns() {
        return job == null ? 0L : job.remainingRuns();
    }

    /** Copy of what the job still awaits. */
    public KeyCounter getWaitingFor() {
        return job == null ? new KeyCounter() : job.waitingForCopy();
    }

    /** Copy of the CPU inventory. */
    public KeyCounter getInventory() {
        KeyCounter copy = new KeyCounter();
        copy.addAll(inventory.list);
        return copy;
    }

    @Nullable
    public ElapsedTimeTracker getTimeTracker() {
        return job == null ? null : job.timeTracker();
    }
}
