/*
 * Told when a result completes, with its ListenerHolder.
 */
package listeners;

public interface ResultListener {
    void onComplete(ListenerHolder holder);
}
