/*
 * attempts counts the first call too, so 3 means at most two retries.
 */
package networking;

/** How often a retryable call is made, and the wait before each retry. */
public final class RequestDelay {
    public final int attempts;
    public final long backoffMs;

    public RequestDelay(int attempts, long backoffMs) {
        this.attempts = attempts;
        this.backoffMs = backoffMs;
    }
}
