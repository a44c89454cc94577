/*
 * String-keyed cache that lets a rebuild fill a new map while readers keep using the current one.
 * get always reads the stable map. put writes to the pending map while a stage is open, and
 * straight to the stable map otherwise. commitStage swaps the pending map in whole. discardStage
 * and reset drop it.
 */
package vallaria.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 双槽缓存：stable 为生效中的表，pending 为暂存期间的写入表。
 * beginStage 开始暂存；commitStage 将暂存表切换为生效表。
 */
final class StagedCache<T> {
    private volatile Map<String, T> stableMap = new ConcurrentHashMap<>();
    private volatile Map<String, T> pendingMap;

    void beginStage() {
        this.pendingMap = new ConcurrentHashMap<>();
    }

    void commitStage() {
        Map<String, T> pending = this.pendingMap;
        if (pending != null) {
            // The swap replaces the map rather than merging it: stable {a}, then put b during a
            // stage, then commit gives {b}.
            this.stableMap = pending;
        }
        this.pendingMap = null;
    }

    void discardStage() {
        this.pendingMap = null;
    }

    void put(String key, T value) {
        if (key == null || value == null) {
            return;
        }
        // pendingMap is read once into a local, so a commit or discard running at the same time
        // cannot null it between the check and the put.
        Map<String, T> pending = this.pendingMap;
        (pending != null ? pending : stableMap).put(key, value);
    }

    T get(String key) {
        return key == null ? null : stableMap.get(key);
    }

    void reset() {
        this.stableMap = new ConcurrentHashMap<>();
        this.pendingMap = null;
    }
}
