/*
 * Tracks planning runs per thread and reports those that take too long. beginPlanning stores an
 * ActivePlan keyed by the calling thread and, on first use, starts one daemon scheduler that runs
 * checkActivePlans every 200ms. While a plan is still running past WATCHDOG_MS, the scheduler
 * reports it with a stack snapshot, at most once per WATCHDOG_REPEAT_MS. endPlanning removes the
 * plan and reports the total time if it reached the threshold. The thresholds and the reporter are
 * volatile statics because planning threads and the watchdog thread both read them.
 */
package vallaria.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Reports planning runs that exceed a time threshold, including a stack snapshot of the planning thread
 * while it is still running.
 */
public final class PlanningWatchdog {
    // Defaults:
    // - After 4s (4,000ms) total planning time, we print a warning + a stack trace snapshot.
    // - Once slow, we repeat at most once per 4s to avoid spamming logs.
    // Property names are accepted in milliseconds.
    private static volatile long WATCHDOG_MS = Long.getLong("vallaria.watchdogMs", 4_000L);
    /**
     * With both defaults at 4000ms, a still-running plan is reported near 4000ms, again near
     * 8000ms, and so on, each up to one 200ms poll late.
     */
    private static volatile long WATCHDOG_REPEAT_MS = Long.getLong("vallaria.watchdogRepeatMs", 4_000L);
    /**
     * Volatile so that a sink swapped by setReporter is seen by the watchdog thread on its next
     * poll.
     */
    private static volatile Consumer<String> reporter = s -> System.err.println("[VallaRia][watchdog] " + s);

    // Keyed by planning thread so concurrent plans do not overwrite each other.
    private static final Map<Thread, ActivePlan> activePlans = new ConcurrentHashMap<>();

    /**
     * Volatile so that the unlocked null check in ensureWatchdogStarted sees an executor that is
     * fully set up.
     */
    private static volatile ScheduledExecutorService watchdogExecutor;
    private static final long POLL_INTERVAL_MS = 200L;

    private PlanningWatchdog() {}

    /** Registers the current thread as planning and starts the watchdog if needed. */
    public static void beginPlanning(String description) {
        ensureWatchdogStarted();
        Thread thread = Thread.currentThread();
        // put replaces any plan the same thread already has. With nested begin calls, the inner
        // endPlanning removes the entry, so the outer endPlanning finds null and reports nothing.
        activePlans.put(thread, new ActivePlan(thread, description, System.currentTimeMillis()));
    }

    /** Ends planning for the current thread; reports total duration if it was slow. */
    public static void endPlanning() {
        // Removing the plan first stops the watchdog thread from reporting it again. A call with
        // no matching beginPlanning returns here silently.
        ActivePlan plan = activePlans.remove(Thread.currentThread());
        if (plan == null) return;

        long elapsed = System.currentTimeMillis() - plan.startTimeMillis;
        // Uses >=, so a run of exactly 4000ms under the default counts as slow.
        if (elapsed >= WATCHDOG_MS) {
            reporter.accept("SLOW planning completed after " + elapsed + "ms\n" +
                    "    " + plan.description);
        }
    }

    /** Override the sink for {@link #reporter} messages; {@code null} restores the default. */
    public static void setReporter(Consumer<String> r) {
        reporter = (r != null) ? r : s -> System.err.println("[VallaRia][watchdog] " + s);
    }

    /** True while any thread is inside planning. */
    public static boolean hasActivePlanning() {
        return !activePlans.isEmpty();
    }

    /** Override thresholds. */
    public static void setThresholds(long warnAfterMs, long repeatMs) {
        // Values are not checked: a warn threshold of 0 reports every plan, and a repeat of 0
        // reports on every poll.
        WATCHDOG_MS = warnAfterMs;
        WATCHDOG_REPEAT_MS = repeatMs;
    }

    /** Restore default thresholds from JVM properties and forget all active plans. */
    public static void resetThresholds() {
        WATCHDOG_MS = Long.getLong("vallaria.watchdogMs", 4_000L);
        WATCHDOG_REPEAT_MS = Long.getLong("vallaria.watchdogRepeatMs", 4_000L);
        // Plans still in flight are dropped, so their later endPlanning calls find null and report
        // nothing.
        activePlans.clear();
    }

    private static void ensureWatchdogStarted() {
        // Fast path without the lock; the second check inside the lock stops two first callers
        // from each creating an executor.
        if (watchdogExecutor != null) return;
        synchronized (PlanningWatchdog.class) {
            if (watchdogExecutor != null) return;
            ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "vallaria-planning-watchdog");
                t.setDaemon(true);
                return t;
            });
            // Fixed delay rather than fixed rate, so a slow stack capture pushes the next poll
            // back instead of letting polls pile up.
            exec.scheduleWithFixedDelay(PlanningWatchdog::checkActivePlans,
                    POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
            // The field is published only after scheduling, so any thread that sees it non-null
            // sees an executor that is already polling.
            watchdogExecutor = exec;
        }
    }

    private static void checkActivePlans() {
        long now = System.currentTimeMillis();

        // ConcurrentHashMap iteration tolerates plans being added or removed by planning threads
        // during the loop.
        for (ActivePlan plan : activePlans.values()) {
            long elapsed = now - plan.startTimeMillis;
            if (elapsed < WATCHDOG_MS) continue;
            // lastReportTimeMillis starts at 0, so the first slow check always passes this gate.
            if (now - plan.lastReportTimeMillis < WATCHDOG_REPEAT_MS) continue;

            // The timestamp is set before the report is built, so the repeat window counts from
            // the report start even if the report is slow.
            plan.lastReportTimeMillis = now;
            reportSlowPlan(plan, elapsed);
        }
    }

    private static void reportSlowPlan(ActivePlan plan, long elapsedMs) {
        // Snapshot of another thread's stack. If the thread has already finished,
        // Thread.getStackTrace gives an empty array, and the report shows 0 frames.
        StackTraceElement[] stack = plan.thread.getStackTrace();

        StringBuilder sb = new StringBuilder(512);
        sb.append("SLOW planning still running after ").append(elapsedMs).append("ms\n")
          .append("    ").append(plan.description).append('\n')
          .append("    thread '").append(plan.thread.getName()).append("' stack (")
          .append(stack.length).append(" frames):\n");
        for (StackTraceElement frame : stack) {
            sb.append("\tat ").append(frame).append('\n');
        }

        reporter.accept(sb.toString());
    }

    /**
     * Per-thread record of one running plan; only lastReportTimeMillis changes after it is
     * created.
     */
    static final class ActivePlan {
        final Thread thread;
        final String description;
        final long startTimeMillis;
        /**
         * Written only by the watchdog thread; volatile keeps the value visible between polls.
         */
        volatile long lastReportTimeMillis;

        ActivePlan(Thread thread, String description, long startTimeMillis) {
            this.thread = thread;
            this.description = description;
            this.startTimeMillis = startTimeMillis;
            this.lastReportTimeMillis = 0;
        }
    }
}
