/*
 * Reads an idle-tick threshold from a JVM system property and turns one tick's inputs into a
 * WatchdogState. The checks run in a fixed priority: disabled, then armed, then reset, then
 * threshold. Both methods are static and keep no state, so the caller owns the armed flag and the
 * idle count.
 */
package vallaria.core;

/**
 * Switch for the auto-craft watchdog.
 *
 * <p>Disabled by default (threshold = 0). Opt-in via JVM property.
 */
public final class WatchdogConfig {

    /** JVM property: {@code -Dvallaria.watchdog.ticks=N} (N > 0 enables). */
    public static final String TICKS_PROPERTY = "vallaria.watchdog.ticks";

    /** The disabled default. */
    public static final long DEFAULT_TICKS = 0;

    /** Decision outcome for one watchdog tick. */
    public enum WatchdogState {
        /** Threshold is <= 0: watchdog fully disabled. */
        DISABLED,
        /** Enabled but not armed. */
        DISARMED,
        /** Armed, below threshold, no reset requested: keep waiting. */
        WAITING,
        /** Armed and a reset was requested. */
        RESET_ACTIVITY,
        /** Idle ticks reached the threshold. */
        CANCEL
    }

    private WatchdogConfig() {}

    /**
     * Parse the JVM threshold. Blank/invalid/absent input returns {@link #DEFAULT_TICKS}.
     * Negative values are treated the same as 0 (disabled) by {@link #decideAction}.
     */
    public static long readTicksProperty() {
        String raw = System.getProperty(TICKS_PROPERTY);
        if (raw == null || raw.isBlank()) {
            return DEFAULT_TICKS;
        }
        try {
            // Trimming lets " 20 " parse as 20. Text such as "abc", or a value past the long
            // range, throws NumberFormatException and falls back to 0.
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_TICKS;
        }
    }

    /** True only when the property parses to a strictly positive threshold. */
    public static boolean isEnabled() {
        // Reads the property again on every call, so a changed property takes effect on the next
        // check.
        return readTicksProperty() > 0;
    }

    /**
     * Decide the watchdog action for one tick.
     *
     * @param armed              whether the watchdog is armed
     * @param idleTicks          ticks counted towards the threshold
     * @param resetRequested     whether activity should be reset this tick
     * @param thresholdTicks     configured threshold; {@code <= 0} disables the watchdog
     */
    public static WatchdogState decideAction(boolean armed, int idleTicks,
                                             boolean resetRequested, long thresholdTicks) {
        // Checked first, so a threshold of 0 or below gives DISABLED even when the watchdog is
        // armed and a reset is pending.
        if (thresholdTicks <= 0) {
            return WatchdogState.DISABLED;
        }
        if (!armed) {
            return WatchdogState.DISARMED;
        }
        // A reset request wins over CANCEL even when idleTicks has already reached the threshold.
        if (resetRequested) {
            return WatchdogState.RESET_ACTIVITY;
        }
        // With a threshold of 20, an idle count of 19 gives WAITING and 20 gives CANCEL; the int
        // count is widened to long for the comparison.
        return idleTicks >= thresholdTicks ? WatchdogState.CANCEL : WatchdogState.WAITING;
    }
}
