/*
 * Holds the backend's base URL and the list of alternative URLs, both as given by the caller.
 */
package networking;

import java.net.URL;
import java.util.List;

public final class BackendConfig {
    public final URL baseUrl;
    public final List<URL> fallbackUrls;

    public BackendConfig(URL baseUrl, List<URL> fallbackUrls) {
        this.baseUrl = baseUrl;
        this.fallbackUrls = fallbackUrls;
    }
}
