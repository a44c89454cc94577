/*
 * Runs background jobs on two single-thread daemon executors: a general one and a lower-priority
 * one for indexing work. Each executor runs its jobs one at a time in the order they were
 * submitted, so jobs on the same queue never overlap. When a job throws, the error is logged at
 * debug level and the worker thread keeps going. If an executor refuses a job, the job runs on the
 * caller's thread instead.
 */
package vallaria.core;

import com.vallaria.VallaRia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncExecutor {

    /**
     * Numbers the general worker threads' names, starting at 1.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();
    private static final ThreadFactory FACTORY = runnable -> {
        Thread thread = new Thread(runnable, "vallaria-async-" + THREAD_COUNTER.incrementAndGet());
        // Daemon threads do not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        return thread;
    };

    private static final ThreadFactory INDEX_FACTORY = runnable -> {
        Thread thread = new Thread(runnable, "vallaria-index");
        thread.setDaemon(true);
        // Priority two below normal (5 - 2 = 3), so index jobs yield to busier threads.
        thread.setPriority(Thread.NORM_PRIORITY - 2);
        return thread;
    };

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(FACTORY);
    private static final ExecutorService INDEX_EXECUTOR = Executors.newSingleThreadExecutor(INDEX_FACTORY);

    private AsyncExecutor() {
    }

    public static void run(Runnable runnable) {
        execute(EXECUTOR, runnable);
    }

    public static void runIndex(Runnable runnable) {
        execute(INDEX_EXECUTOR, runnable);
    }

    // Runs the job on the executor; if submission fails, runs it on the calling thread.
    private static void execute(ExecutorService executor, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Throwable throwable) {
                    VallaRia.LOGGER.debug("[VallaRia][async] job failed", throwable);
                }
            });
        } catch (Throwable ignored) {
            // On this fallback path the job is not wrapped, so any exception it throws reaches the
            // caller instead of being logged.
            runnable.run();
        }
    }
}
