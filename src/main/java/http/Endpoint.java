/*
 * Names an HTTP endpoint; EndpointPaths builds its path.
 */
package http;

public final class Endpoint {
    public final String name;

    public Endpoint(String name) {
        this.name = name;
    }
}
