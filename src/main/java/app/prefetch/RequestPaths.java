/*
 * Normalizes request paths: it adds a leading slash and collapses slash runs, so "v1//a" becomes
 * "/v1/a".
 */
package app.prefetch;

public final class RequestPaths {
    private RequestPaths() {}

    /** The path with one leading slash and no doubled slashes. */
    public static String create(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }
}
