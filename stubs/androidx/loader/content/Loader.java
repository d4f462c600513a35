package androidx.loader.content;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import lifecycle.LoaderObserver;

/**
 * Stand-in for AndroidX's Loader, which ships only as an Android archive: its listener and state
 * flags; forceLoad() starts a load on the executor and releases a permit of completedLoads when it
 * is done, cancelLoad() cancels the pending one.
 */
public class Loader {
    public LoaderObserver listener;
    public boolean started;
    public boolean abandoned;
    public boolean reset;
    public boolean contentChanged;
    public final Semaphore completedLoads = new Semaphore(0);
    public volatile Object result;
    public volatile int loads;

    private final Executor executor;
    private final Callable<?> source;
    private FutureTask<Void> pending;

    public Loader(Executor executor, Callable<?> source) {
        this.executor = executor;
        this.source = source;
    }

    public void cancelLoad() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    /**
     * AndroidX's base Loader only calls onForceLoad, which is empty unless a subclass overrides
     * it; this stub runs the load on the executor itself.
     */
    public void forceLoad() {
        cancelLoad();
        FutureTask<Void> task = new FutureTask<>(() -> {
            result = source.call();
            loads++;
            completedLoads.release();
            return null;
        });
        pending = task;
        executor.execute(task);
    }
}
