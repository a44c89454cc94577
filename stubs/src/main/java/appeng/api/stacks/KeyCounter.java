// Stand-in for Applied Energistics 2 (appeng.api.stacks): a map of key -> amount (fastutil), kept in insertion order.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;
import java.util.Set;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    /**
     * This stub keeps every key in one flat map, whereas AE2 groups the counts under each key's
     * primary key.
     */
    private final Object2LongLinkedOpenHashMap<AEKey> map = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        map.addTo(key, amount);
    }

    /** Subtracts; the entry stays (possibly at zero or below) until {@link #removeZeros()}. */
    public void remove(AEKey key, long amount) {
        map.addTo(key, -amount);
    }

    public void addAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> e : other) {
            add(e.getKey(), e.getLongValue());
        }
    }

    public long get(AEKey key) {
        return map.getLong(key);
    }

    public void removeZeros() {
        map.object2LongEntrySet().removeIf(e -> e.getLongValue() == 0L);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public Set<AEKey> keySet() {
        return map.keySet();
    }

    public void clear() {
        map.clear();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return map.object2LongEntrySet().iterator();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
