/*
 * Runnable that rethrows a stored throwable on whatever thread runs it.
 */
package common;

/**
 * Kind 0 rethrows the throwable on the thread that runs it; a checked one is wrapped in a
 * RuntimeException.
 */
public final class ErrorRunnable implements Runnable {
    public final Throwable throwable;
    public final int kind;

    public ErrorRunnable(Throwable throwable, int kind) {
        this.throwable = throwable;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Unchecked exceptions and errors are rethrown unchanged, keeping their type for the
        // thread's handler.
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        // Only checked throwables reach here, wrapped with the original as cause; a null throwable
        // gives a RuntimeException with no cause.
        throw new RuntimeException(throwable);
    }
}
