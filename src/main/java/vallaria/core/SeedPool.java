/*
 * Tracks seed amounts per id in two bounded pools, inputs and outputs, each capped by a number of
 * distinct ids and a per-id maximum. The extract methods add to a pool and update returned, a
 * per-id high-water mark of input plus output amounts. The drain methods remove freely, while the
 * pull methods remove only up to the id's pending count and use that count up. Every extract,
 * drain and pull call takes a simulate flag, which reports the amount it would move without
 * changing any map.
 */
package vallaria.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SeedPool {
    /**
     * The maximum number of distinct ids the inputs map may hold; inputLimit caps the amount held
     * per id.
     */
    private final int inputSlots;
    private final long inputLimit;
    private final int outputSlots;
    private final long outputLimit;
    private final Map<String, Long> inputs = new LinkedHashMap<>();
    private final Map<String, Long> outputs = new LinkedHashMap<>();
    /**
     * The amount per id that pullInput and pullOutput may still remove. It is shared by both
     * pools.
     */
    private final Map<String, Long> pending = new LinkedHashMap<>();
    /**
     * The largest combined input and output amount seen per id. It is only ever raised, never
     * lowered.
     */
    private final Map<String, Long> returned = new LinkedHashMap<>();

    public SeedPool(int inputSlots, long inputLimit, int outputSlots, long outputLimit) {
        // Zero is allowed; zero slots means insertInto refuses every new id.
        if (inputSlots < 0 || inputLimit < 0 || outputSlots < 0 || outputLimit < 0) {
            throw new IllegalArgumentException("SeedPool 容量不能为负");
        }
        this.inputSlots = inputSlots;
        this.inputLimit = inputLimit;
        this.outputSlots = outputSlots;
        this.outputLimit = outputLimit;
    }

    public int getInputSlots() {
        return this.inputSlots;
    }

    public long getInputLimit() {
        return this.inputLimit;
    }

    public int getOutputSlots() {
        return this.outputSlots;
    }

    public long getOutputLimit() {
        return this.outputLimit;
    }

    public Map<String, Long> getInputs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.inputs));
    }

    public Map<String, Long> getOutputs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.outputs));
    }

    public long extractInput(String id, long requestedSeedCount, boolean simulate) {
        long moved = insertInto(this.inputs, this.inputSlots, this.inputLimit, id, requestedSeedCount, simulate);
        // returned is only updated on a real, non-zero insert, and after the pool has changed, so
        // its total includes the new amount.
        if (moved > 0 && !simulate) {
            recordReturn(id);
        }
        return moved;
    }

    public long drainInput(String id, long requestedSeedCount, boolean simulate) {
        // Removes without consulting or changing pending.
        return removeFrom(this.inputs, id, requestedSeedCount, simulate);
    }

    public long extractOutput(String id, long requestedSeedCount, boolean simulate) {
        long moved = insertInto(this.outputs, this.outputSlots, this.outputLimit, id, requestedSeedCount, simulate);
        if (moved > 0 && !simulate) {
            recordReturn(id);
        }
        return moved;
    }

    public long drainOutput(String id, long requestedSeedCount, boolean simulate) {
        return removeFrom(this.outputs, id, requestedSeedCount, simulate);
    }

    // Keeps the highest combined amount ever held for this id.
    private void recordReturn(String id) {
        // For example, 4 held in inputs and 6 in outputs records 10; if the total later drops to
        // 8, the record stays at 10.
        long total = this.inputs.getOrDefault(id, 0L) + this.outputs.getOrDefault(id, 0L);
        this.returned.merge(id, total, Math::max);
    }

    public long pullInput(String id, long requestedSeedCount, boolean simulate) {
        return takeFrom(this.inputs, id, requestedSeedCount, simulate);
    }

    public long pullOutput(String id, long requestedSeedCount, boolean simulate) {
        return takeFrom(this.outputs, id, requestedSeedCount, simulate);
    }

    // Removes at most the pending amount for this id and lowers the pending count accordingly.
    private long takeFrom(Map<String, Long> seedMap, String id, long requestedSeedCount, boolean simulate) {
        if (id == null || requestedSeedCount <= 0) {
            return 0;
        }
        long pend = this.pending.getOrDefault(id, 0L);
        if (pend <= 0) {
            return 0;
        }
        long target = Math.min(requestedSeedCount, pend);
        // Example: with pending 5, a request of 8 and 3 held, target is 5, taken is 3 and pending
        // 2 is left. When simulating, pending stays at 5.
        long taken = removeFrom(seedMap, id, target, simulate);
        if (taken > 0 && !simulate) {
            long remaining = Math.max(0L, pend - taken);
            if (remaining == 0) {
                this.pending.remove(id);
            } else {
                this.pending.put(id, remaining);
            }
        }
        return taken;
    }

    public void addPending(String id, long amount) {
        if (id == null || amount <= 0) {
            return;
        }
        // Amounts add up and are not checked against what either pool holds.
        this.pending.merge(id, amount, Long::sum);
    }

    public void removePending(String id, long amount) {
        if (id == null || amount <= 0) {
            return;
        }
        // The count floors at zero and the key is then removed. So removing more than is pending,
        // or from an absent id, just clears it.
        long remaining = this.pending.getOrDefault(id, 0L) - amount;
        remaining = Math.max(0L, remaining);
        if (remaining == 0) {
            this.pending.remove(id);
        } else {
            this.pending.put(id, remaining);
        }
    }

    public long pendingOf(String id) {
        return id == null ? 0L : this.pending.getOrDefault(id, 0L);
    }

    public long returnedOf(String id) {
        return id == null ? 0L : this.returned.getOrDefault(id, 0L);
    }

    public Map<String, Long> getReturned() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.returned));
    }

    public void addReturned(String id, long amount) {
        if (id == null || amount <= 0) {
            return;
        }
        // Uses max rather than a sum, so adding 5 when 10 is recorded leaves 10.
        this.returned.merge(id, amount, Math::max);
    }

    /**
     * Returns the smallest of the three limits, or 0 if any of them is zero or negative; for
     * example, (10, 4, 6) gives 4.
     */
    public static long clampTransfer(long remaining, long pending, long cap) {
        if (remaining <= 0 || pending <= 0 || cap <= 0) {
            return 0;
        }
        return Math.min(remaining, Math.min(pending, cap));
    }

    private static long insertInto(Map<String, Long> seedMap, int maxSlots, long maxPerSlot, String id, long requestedSeedCount, boolean simulate) {
        if (id == null || requestedSeedCount <= 0) {
            return 0;
        }
        long current = seedMap.getOrDefault(id, 0L);
        // A new id is refused once the map already holds maxSlots distinct ids, but an id already
        // present can still grow.
        if (!seedMap.containsKey(id) && seedMap.size() >= maxSlots) {
            return 0;
        }
        // Moves the room left under maxPerSlot, floored at zero. For example, with a limit of 64,
        // 60 held and 10 requested, 4 move.
        long moved = Math.min(Math.max(0L, maxPerSlot - current), requestedSeedCount);
        if (moved > 0 && !simulate) {
            seedMap.put(id, current + moved);
        }
        return moved;
    }

    private static long removeFrom(Map<String, Long> seedMap, String id, long requestedSeedCount, boolean simulate) {
        if (id == null || requestedSeedCount <= 0) {
            return 0;
        }
        long current = seedMap.getOrDefault(id, 0L);
        long moved = Math.min(current, requestedSeedCount);
        if (moved > 0 && !simulate) {
            long remaining = current - moved;
            // Removing the key at zero frees its slot in the distinct-id count that insertInto
            // checks.
            if (remaining == 0) {
                seedMap.remove(id);
            } else {
                seedMap.put(id, remaining);
            }
        }
        return moved;
    }
}
