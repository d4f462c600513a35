/*
 * Receives a result as a plain Object.
 */
package core;

public interface ResultCallback {
    void onReceived(Object value);
}
