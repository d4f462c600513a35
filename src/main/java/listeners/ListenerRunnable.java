/*
 * Runnable that calls a result listener with its holder, on whatever thread runs it.
 */
package listeners;

public final class ListenerRunnable implements Runnable {
    public final ResultListener listener;
    public final ListenerHolder holder;

    public ListenerRunnable(ResultListener listener, ListenerHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void run() {
        listener.onComplete(holder);
    }
}
