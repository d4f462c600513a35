// Stands in for the SDK's backend server: serves what a folder holds. remote_config.json answers
// /v3/remote_config, fallback_config.json answers /fallback/v3/remote_config (each 204 when the
// client's X-Request-Time is not older than the file), blobs/NAME answers /v1/blobs/NAME; else 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class BackendServer {
    private BackendServer() {}

    /** Starts serving the folder on 127.0.0.1 at the port (0: any free one). */
    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        server.start();
        return server;
    }

    private static void serve(Path folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = path.equals("/v3/remote_config") ? folder.resolve("remote_config.json")
                : path.equals("/fallback/v3/remote_config") ? folder.resolve("fallback_config.json")
                : path.startsWith("/v1/blobs/") ? folder.resolve("blobs").resolve(path.substring(10)) : null;
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        if (!path.startsWith("/v1/")) {
            String since = exchange.getRequestHeaders().getFirst("X-Request-Time");
            exchange.getResponseHeaders().set("X-Request-Time", Long.toString(System.currentTimeMillis()));
            if (since != null && Long.parseLong(since) >= Files.getLastModifiedTime(file).toMillis()) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NO_CONTENT, -1);
                exchange.close();
                return;
            }
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
