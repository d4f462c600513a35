/*
 * Callback that receives a finished activity's result, typed only as Object.
 */
package app.activity;

public interface ActivityResultHandler {
    void handleActivityResult(Object result);
}
