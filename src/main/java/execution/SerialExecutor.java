/*
 * Runs tasks on a delegate executor one at a time, in submission order. Each task is wrapped so
 * that it starts the next one when it ends. active tracks the task in flight and is guarded by the
 * instance lock.
 */
package execution;

import executors.WorkExecutor;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks one at a time, in the order given, on a delegate executor.
 */
public final class SerialExecutor implements WorkExecutor {
  private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
  private final Executor delegate;
  private Runnable active;

  public SerialExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  public synchronized void execute(Runnable task) {
    // The finally block starts the next task even when this one throws.
    tasks.add(() -> {
      try {
        task.run();
      } finally {
        scheduleNext();
      }
    });
    // A null active means no task is in flight, so this task must be started here; otherwise the
    // running task's wrapper starts it.
    if (active == null) {
      scheduleNext();
    }
  }

  private synchronized void scheduleNext() {
    // An empty queue leaves active null, so the next execute restarts the chain.
    if ((active = tasks.poll()) != null) {
      delegate.execute(active);
    }
  }
}
