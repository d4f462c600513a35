/*
 * Callback told when the window layout changes, with the info as a plain Object.
 */
package app.runtime;

public interface WindowLayoutCallback {
    void onWindowLayoutChanged(Object info);
}
