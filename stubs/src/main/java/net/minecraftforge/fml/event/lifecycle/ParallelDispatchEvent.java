// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.lifecycle): a loading event whose enqueued work runs after it is posted.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** The work runs on the loader's thread once every listener has seen the event. */
    public synchronized CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Stand-in host hook, called by ModLoader after posting: runs the enqueued work in order. */
    public void runEnqueuedWork() {
        List<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(work);
            work.clear();
        }
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }
}
