/*
 * Holds the Executor on which a result's listeners are called.
 */
package listeners;

import java.util.concurrent.Executor;

/** Where a result's listeners are called: its executor. */
public final class ListenerHolder {
    public final Executor executor;

    public ListenerHolder(Executor executor) {
        this.executor = executor;
    }
}
