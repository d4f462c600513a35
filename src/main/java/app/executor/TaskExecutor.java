/*
 * Wraps an Executor; the static execute hands the task to the wrapped executor, which decides the
 * thread and the timing.
 */
package app.executor;

import java.util.concurrent.Executor;

public final class TaskExecutor {
    private final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    public static void execute(TaskExecutor taskExecutor, Runnable task) {
        taskExecutor.executor.execute(task);
    }
}
