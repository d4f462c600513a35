/*
 * Builds versioned endpoint paths from an Endpoint's name.
 */
package http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class EndpointPaths {
    private EndpointPaths() {}

    /** "/v{version}/{name}", the name URL-encoded when asked. */
    public static String path(Endpoint endpoint, boolean encode, int version) {
        // Endpoint "a b" with encode true and version 1 gives "/v1/a+b", since URLEncoder encodes
        // a space as a plus.
        return "/v" + version + "/" + (encode ? URLEncoder.encode(endpoint.name, StandardCharsets.UTF_8) : endpoint.name);
    }
}
