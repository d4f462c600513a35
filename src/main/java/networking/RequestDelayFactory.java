/*
 * Retryable requests get 3 attempts with 500 ms base back-off; others get one.
 */
package networking;

public final class RequestDelayFactory {
    private RequestDelayFactory() {}

    public static RequestDelay of(boolean allowRetry) {
        return allowRetry ? new RequestDelay(3, 500) : new RequestDelay(1, 0);
    }
}
