// Stand-in for Applied Energistics 2 (appeng.crafting.execution): a running crafting job: runs left per pattern and awaited outputs.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ListCraftingInventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ExecutingCraftingJob {
    private final Map<IPatternDetails, TaskProgress> tasks = new LinkedHashMap<>();
    /** Outputs (and input leftovers) pushed but not yet back in storage. */
    private final ListCraftingInventory waitingFor = new ListCraftingInventory();
    private final ElapsedTimeTracker timeTracker = new ElapsedTimeTracker();

    /**
     * Built from one pattern and a run count, whereas the job in Applied Energistics 2 is built
     * from a crafting plan that can hold many patterns and also keeps the final output and who
     * asked for it.
     */
    ExecutingCraftingJob(IPatternDetails pattern, long times) {
        tasks.put(pattern, new TaskProgress(times));
        for (GenericStack output : pattern.getOutputs()) {
            timeTracker.addMaxItems(Math.multiplyExact(output.amount(), times), output.what().getType());
        }
    }

    static class TaskProgress {
        long value;

        TaskProgress(long value) {
            this.value = value;
        }
    }

    /**
     * Pushes runs of each task to the providers of its pattern while usedOps[0] stays below maxOps,
     * taking each run's inputs from the CPU inventory. Finished tasks are dropped.
     */
    void executeTasks(ListCraftingInventory inventory, Function<IPatternDetails, List<ICraftingProvider>> providers,
                      int[] usedOps, int maxOps) {
        // This stub draws no power for a pushed run. Applied Energistics 2's crafting logic takes
        // each pattern's power from the energy service before the push and stops pushing when the
        // network is short of power.
        for (Map.Entry<IPatternDetails, TaskProgress> task : tasks.entrySet()) {
            IPatternDetails details = task.getKey();
            TaskProgress progress = task.getValue();
            for (ICraftingProvider provider : providers.apply(details)) {
                while (progress.value > 0 && usedOps[0] < maxOps && !provider.isBusy()) {
                    KeyCounter[] inputs = extractInputs(details, inventory);
                    if (inputs == null) {
                        break;
                    }
                    // Awaited before the push, so outputs the provider delivers during the push are counted.
                    KeyCounter leftovers = leftovers(details, inputs);
                    KeyCounter awaited = new KeyCounter();
                    for (GenericStack output : details.getOutputs()) {
                        awaited.add(output.what(), output.amount());
                    }
                    awaited.addAll(leftovers);
                    for (var e : awaited) {
                        waitingFor.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                    }
                    if (!provider.pushPattern(details, inputs)) {
                        for (var e : awaited) {
                            waitingFor.extract(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                        }
                        for (KeyCounter holder : inputs) {
                            for (var e : holder) {
                                inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                            }
                        }
                        break;
                    }
                    progress.value--;
                    usedOps[0]++;
                    for (var e : leftovers) {
                        timeTracker.addMaxItems(e.getLongValue(), e.getKey().getType());
                    }
                }
            }
        }
        tasks.values().removeIf(progress -> progress.value <= 0);
    }

    /** One run's inputs, the first possible stack of each input that the inventory holds in full; null (nothing taken) if one is missing. */
    private static KeyCounter[] extractInputs(IPatternDetails details, ListCraftingInventory inventory) {
        IPatternDetails.IInput[] inputs = details.getInputs();
        KeyCounter[] holders = new KeyCounter[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            holders[i] = new KeyCounter();
            boolean filled = false;
            for (GenericStack option : inputs[i].getPossibleInputs()) {
                long needed = Math.multiplyExact(option.amount(), inputs[i].getMultiplier());
                if (inventory.extract(option.what(), needed, Actionable.SIMULATE) >= needed) {
                    inventory.extract(option.what(), needed, Actionable.MODULATE);
                    holders[i].add(option.what(), needed);
                    filled = true;
                    break;
                }
            }
            if (!filled) {
                for (int j = 0; j <= i; j++) {
                    for (var e : holders[j]) {
                        inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                    }
                }
                return null;
            }
        }
        return holders;
    }

    /** What is left of one run's inputs (e.g. containers). */
    private static KeyCounter leftovers(IPatternDetails details, KeyCounter[] inputs) {
        KeyCounter leftovers = new KeyCounter();
        IPatternDetails.IInput[] patternInputs = details.getInputs();
        for (int i = 0; i < inputs.length; i++) {
            for (var e : inputs[i]) {
                AEKey remaining = patternInputs[i].getRemainingKey(e.getKey());
                if (remaining != null) {
                    leftovers.add(remaining, e.getLongValue());
                }
            }
        }
        return leftovers;
    }

    /** Counts an arrival in storage against the awaited amounts; returns how much of it was awaited. */
    long received(AEKey what, long amount) {
        long taken = waitingFor.extract(what, amount, Actionable.MODULATE);
        if (taken > 0) {
            timeTracker.decrementItems(taken, what.getType());
        }
        return taken;
    }

    boolean isDone() {
        return tasks.isEmpty() && waitingFor.isEmpty();
    }

    long remainingRuns() {
        long sum = 0L;
        for (TaskProgress progress : tasks.values()) {
            sum += Math.max(0L, progress.value);
        }
        return sum;
    }

    KeyCounter waitingForCopy() {
        KeyCounter copy = new KeyCounter();
        copy.addAll(waitingFor.list);
        return copy;
    }

    ElapsedTimeTracker timeTracker() {
        return timeTracker;
    }
}
