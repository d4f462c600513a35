/*
 * The path appended to the trimmed base URL, plus the retry flag RequestDelayFactory.of expects.
 */
package networking;

public final class RequestParams {
    public final String path;
    public final boolean allowRetry;

    public RequestParams(String path, boolean allowRetry) {
        this.path = path;
        this.allowRetry = allowRetry;
    }
}
