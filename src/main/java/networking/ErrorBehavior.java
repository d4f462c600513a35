/*
 * Tells Backend.enqueue whether a failed HttpResult should be attempted again.
 */
package networking;

public enum ErrorBehavior {
    SHOULD_RETRY,
    SHOULD_NOT_RETRY
}
