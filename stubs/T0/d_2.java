package T0;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import lifecycle.LoaderObserver;

/**
 * Stand-in for AndroidX's Loader (shrunk name): a is its listener, b started, c abandoned,
 * d reset, e content changed; c() starts a load on the executor, a() cancels the pending one.
 */
public class d_2 {
    public LoaderObserver a;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;
    public final Semaphore i = new Semaphore(0);
    public volatile Object result;
    public volatile int loads;

    private final Executor executor;
    private final Callable<?> source;
    private FutureTask<Void> pending;

    public d_2(Executor executor, Callable<?> source) {
        this.executor = executor;
        this.source = source;
    }

    public void a() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    public void c() {
        a();
        FutureTask<Void> task = new FutureTask<>(() -> {
            result = source.call();
            loads++;
            i.release();
            return null;
        });
        pending = task;
        executor.execute(task);
    }
}
