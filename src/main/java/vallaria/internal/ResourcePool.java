/*
 * Models two bounded stores of named amounts, each limited by a number of distinct names and a
 * per-name cap. Add and remove calls clamp the request to what fits or what is present, and return
 * the amount actually moved. When simulate is true they report that amount without changing
 * anything. Reservations are one table shared by both stores: each draw from either store takes
 * from the same per-name reservation. Peaks only go up, through real adds or notePeak, and
 * removals never lower them.
 */
package vallaria.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pure-logic model of two seed buffers, a primary and a secondary one.
 *
 * <p>Each buffer is bounded by a distinct-name slot count and a per-name
 * amount cap. The pool also tracks reservations, which limit how much the
 * draw operations may remove, and the per-name peak of the combined
 * primary and secondary amounts.
 */
public final class ResourcePool {

    /**
     * The capacity is the maximum number of distinct names a store may hold, while the limit caps
     * the amount stored under any one name.
     */
    private final int primaryCapacity;
    private final long primaryLimit;
    private final int secondaryCapacity;
    private final long secondaryLimit;

    /**
     * Insertion order is kept, so snapshots list names in the order they were first added. A
     * name's entry is deleted when its amount reaches zero, which frees its slot.
     */
    private final Map<String, Long> primary = new LinkedHashMap<>();
    private final Map<String, Long> secondary = new LinkedHashMap<>();

    /** Reserved amounts per name; draws are limited to these. */
    private final Map<String, Long> reserved = new LinkedHashMap<>();
    /** Per-name peak of the combined primary and secondary amounts. */
    private final Map<String, Long> peak = new LinkedHashMap<>();

    public ResourcePool(final int primaryCapacity,
                        final long primaryLimit,
                        final int secondaryCapacity,
                        final long secondaryLimit) {
        // Zero is accepted; a zero capacity means no new name can ever be added, so every add to
        // that store returns 0.
        if (primaryCapacity < 0 || primaryLimit < 0
                || secondaryCapacity < 0 || secondaryLimit < 0) {
            throw new IllegalArgumentException(
                    "SeedPool 容量不能为负");
        }
        this.primaryCapacity = primaryCapacity;
        this.primaryLimit = primaryLimit;
        this.secondaryCapacity = secondaryCapacity;
        this.secondaryLimit = secondaryLimit;
    }

    public int getPrimaryCapacity() {
        return primaryCapacity;
    }

    public long getPrimaryLimit() {
        return primaryLimit;
    }

    public int getSecondaryCapacity() {
        return secondaryCapacity;
    }

    public long getSecondaryLimit() {
        return secondaryLimit;
    }

    /**
     * Returns a read-only copy; later changes to the pool do not show up in it.
     */
    public Map<String, Long> getPrimary() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(primary));
    }

    public Map<String, Long> getSecondary() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(secondary));
    }

    public long addPrimary(final String name, final long amount, final boolean simulate) {
        final long added = addToMap(primary, primaryCapacity, primaryLimit, name, amount, simulate);
        if (added > 0 && !simulate) {
            recordPeak(name);
        }
        return added;
    }

    public long removePrimary(final String name, final long amount, final boolean simulate) {
        return removeFromMap(primary, name, amount, simulate);
    }

    public long addSecondary(final String name, final long amount, final boolean simulate) {
        final long added = addToMap(secondary, secondaryCapacity, secondaryLimit, name, amount, simulate);
        if (added > 0 && !simulate) {
            recordPeak(name);
        }
        return added;
    }

    public long removeSecondary(final String name, final long amount, final boolean simulate) {
        return removeFromMap(secondary, name, amount, simulate);
    }

    /**
     * This is called after the real add, so the total includes the new amount in both stores for
     * that name.
     */
    private void recordPeak(final String name) {
        final long total = primary.getOrDefault(name, 0L) + secondary.getOrDefault(name, 0L);
        peak.merge(name, total, Math::max);
    }

    /** Removes from the primary buffer at most the reserved amount and
     *  consumes that much of the reservation. */
    public long drawPrimary(final String name, final long amount, final boolean simulate) {
        return transferFromReserve(primary, name, amount, simulate);
    }

    public long drawSecondary(final String name, final long amount, final boolean simulate) {
        return transferFromReserve(secondary, name, amount, simulate);
    }

    /**
     * The request is cut first to the reservation, then to what the store holds. For example, with
     * 5 reserved, a request of 8 and 3 stored, 3 are moved and 2 stay reserved. A simulated draw
     * leaves both the store and the reservation unchanged.
     */
    private long transferFromReserve(final Map<String, Long> map,
                                     final String name, final long amount, final boolean sim) {
        if (name == null || amount <= 0) {
            return 0L;
        }
        final long r = reserved.getOrDefault(name, 0L);
        if (r <= 0) {
            return 0L;
        }
        final long moved = removeFromMap(map, name, Math.min(amount, r), sim);
        if (moved > 0 && !sim) {
            final long newR = Math.max(0L, r - moved);
            if (newR == 0L) {
                reserved.remove(name);
            } else {
                reserved.put(name, newR);
            }
        }
        return moved;
    }

    public void reserve(final String name, final long amount) {
        if (name == null || amount <= 0) {
            return;
        }
        // Reservations add up across calls and are not checked against what either store holds.
        reserved.merge(name, amount, Long::sum);
    }

    public void release(final String name, final long amount) {
        if (name == null || amount <= 0) {
            return;
        }
        // Releasing more than is reserved stops at zero and drops the entry, so getReserved then
        // returns 0.
        final long r = Math.max(0L, reserved.getOrDefault(name, 0L) - amount);
        if (r == 0L) {
            reserved.remove(name);
        } else {
            reserved.put(name, r);
        }
    }

    public long getReserved(final String name) {
        return name == null ? 0L : reserved.getOrDefault(name, 0L);
    }

    public long peakOf(final String name) {
        return name == null ? 0L : peak.getOrDefault(name, 0L);
    }

    public Map<String, Long> getPeak() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(peak));
    }

    /** Raises the recorded peak for {@code name} to at least {@code simulatedTotal}. */
    public void notePeak(final String name, final long simulatedTotal) {
        if (name == null || simulatedTotal <= 0) {
            return;
        }
        // The peak can only be raised this way, never lowered; non-positive totals are ignored.
        peak.merge(name, simulatedTotal, Math::max);
    }

    /** {@code min(upstreamFlow, max(0, cap - used))}; 0 unless all
     *  arguments are positive. */
    public static long boundedRemainder(final long upstreamFlow,
                                        final long cap,
                                        final long used) {
        if (upstreamFlow <= 0 || cap <= 0 || used <= 0) {
            return 0L;
        }
        // For example, a flow of 10, a cap of 8 and 3 used gives min(10, 5) = 5.
        return Math.min(upstreamFlow, Math.max(0L, cap - used));
    }

    private static long addToMap(final Map<String, Long> map,
                                 final int slotCap,
                                 final long perSlotLimit,
                                 final String name,
                                 final long amount,
                                 final boolean simulate) {
        if (name == null || amount <= 0) {
            return 0L;
        }
        // An existing name may keep growing even when every slot is taken; only a name not yet
        // present needs a free slot.
        final long current = map.getOrDefault(name, 0L);
        // A new name needs a free slot.
        if (!map.containsKey(name) && map.size() >= slotCap) {
            return 0L;
        }
        // The request is clamped to the room left under the per-name cap. With a cap of 64, 60
        // stored and 10 requested, it returns 4. A simulated call returns the same 4 without
        // writing.
        final long allowed = Math.min(Math.max(0L, perSlotLimit - current), amount);
        if (allowed > 0 && !simulate) {
            map.put(name, current + allowed);
        }
        return allowed;
    }

    private static long removeFromMap(final Map<String, Long> map,
                                      final String name,
                                      final long amount,
                                      final boolean simulate) {
        if (name == null || amount <= 0) {
            return 0L;
        }
        final long current = map.getOrDefault(name, 0L);
        // The removal is clamped to what is present, so removing a name that is absent returns 0.
        final long removed = Math.min(current, amount);
        if (removed > 0 && !simulate) {
            final long remaining = current - removed;
            // Deleting the key at zero is what frees the slot that addToMap counts through
            // map.size().
            if (remaining == 0L) {
                map.remove(name);
            } else {
                map.put(name, remaining);
            }
        }
        return removed;
    }
}
