/*
 * Performs one HTTP GET and turns every HTTP or I/O outcome into an HttpResult instead of
 * throwing. The URL is the base URL without trailing slashes, followed by the params path. When
 * since is positive it goes out in the request-time header, and the server's copy of that header
 * is read back. Backend calls execute once per attempt, and since is not final, so each attempt
 * sends its current value.
 */
package networking;

import core.ErrorCode;
import core.PurchasesError;

import http.Endpoint;
import http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * One GET to the backend. The kind tells how Backend reports it: 0 the fallback config request
 * (decoded), 1 the main config request (raw, with the request time), 2 a blob download.
 */
public final class FetchCall {
    /** The request time of the client's config (epoch ms), sent and answered in this header. */
    public static final String REQUEST_TIME_HEADER = "X-Request-Time";

    public final Backend backend;
    public final URL baseUrl;
    public final Endpoint endpoint;
    public final RequestParams params;
    public final int kind;
    /** The request time of the cached config, 0 when nothing is cached. */
    public long since;

    public FetchCall(Backend backend, URL baseUrl, Endpoint endpoint, RequestParams params, int kind) {
        this.backend = backend;
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.params = params;
        this.kind = kind;
    }

    /** 5xx and I/O errors may be retried, 4xx not. */
    public HttpResult execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl.toString().replaceAll("/+$", "") + params.path).openConnection();
            // Zero means nothing is cached, so the header is left out entirely.
            if (since > 0) {
                connection.setRequestProperty(REQUEST_TIME_HEADER, Long.toString(since));
            }
            // getResponseCode sends the request and waits for the status line.
            int code = connection.getResponseCode();
            // A 404 gives SHOULD_NOT_RETRY and a 503 gives SHOULD_RETRY; either way no body is
            // read.
            if (code >= 400) {
                connection.disconnect();
                PurchasesError error = new PurchasesError(ErrorCode.NetworkError, "HTTP " + code + " for " + params.path);
                return new HttpResult(null, null, error, code >= 500 ? ErrorBehavior.SHOULD_RETRY : ErrorBehavior.SHOULD_NOT_RETRY);
            }
            String time = connection.getHeaderField(REQUEST_TIME_HEADER);
            // A missing header gives a null request time. A non-numeric one throws
            // NumberFormatException, which the IOException handler below does not catch.
            Date requestTime = time == null ? null : new Date(Long.parseLong(time));
            // 204 returns before opening the input stream, so the response is null while the
            // request time is still passed on.
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return new HttpResult(null, requestTime, null, null);
            }
            // try-with-resources closes the stream after readAllBytes has read the whole body into
            // memory.
            try (InputStream in = connection.getInputStream()) {
                return new HttpResult(new HttpResponse(code, in.readAllBytes()), requestTime, null, null);
            }
        } catch (IOException e) {
            // Any I/O failure, including timeouts and connection refusals, is treated as
            // retryable.
            return new HttpResult(null, null, new PurchasesError(ErrorCode.NetworkError, e.toString()), ErrorBehavior.SHOULD_RETRY);
        }
    }
}
