/*
 * Rate-limits debug logging per event key. A message is logged only if activity was recorded
 * within the last 5 seconds and the same event was not granted within the previous 5 seconds. The
 * public methods read System.currentTimeMillis, while the package-private overloads take explicit
 * times.
 */
package vallaria.internal;

import com.vallaria.VallaRia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThrottledLogger {

    public static final long CLAIM_INTERVAL = 5_000L;

    public static final long ACTIVITY_WINDOW = 5_000L;

    private static final Map<String, Long> claims = new ConcurrentHashMap<>();
    /**
     * Zero until the first activity is recorded, which isActive treats as never active.
     */
    private static volatile long lastActivity;

    private ThrottledLogger() {
    }

    public static void activity() {
        recordActivity(System.currentTimeMillis());
    }

    static void recordActivity(long now) {
        // Only moves forward, so an older timestamp cannot rewind the activity window.
        if (now > lastActivity) {
            lastActivity = now;
        }
    }

    static boolean isActive(long currentTime) {
        long seen = lastActivity;
        // e.g. activity recorded at 10000 keeps claims possible up to 15000 inclusive.
        return seen > 0L && currentTime - seen <= ACTIVITY_WINDOW;
    }

    // Grants an event at most once per interval, and only while there is recent activity.
    public static boolean claim(String event) {
        long now = System.currentTimeMillis();
        if (!isActive(now)) {
            return false;
        }
        return tryClaim(event, now);
    }

    static boolean tryClaim(String event, long now) {
        Long previous = claims.get(event);
        // e.g. a grant at 1000 means a denial at 5999 and a new grant at 6000.
        if (previous != null && now - previous < CLAIM_INTERVAL) {
            return false;
        }
        claims.put(event, now);
        return true;
    }

    public static void debug(String event, String message, Object... args) {
        // The limit applies to the event key, not the message, so different messages under one key
        // share it.
        if (!claim(event)) {
            return;
        }
        VallaRia.LOGGER.debug(message, args);
    }
}
