/*
 * Carries one attempt's outcome from FetchCall.execute to Backend. On success error and behavior
 * are null. On failure response and requestTime are null, and behavior decides whether Backend
 * tries again.
 */
package networking;

import core.PurchasesError;

import http.HttpResponse;

import java.util.Date;

/** What a call got: a response (null for 204) and the server's request time, or an error and whether to retry. */
public final class HttpResult {
    public final HttpResponse response;
    public final Date requestTime;
    public final PurchasesError error;
    public final ErrorBehavior behavior;

    public HttpResult(HttpResponse response, Date requestTime, PurchasesError error, ErrorBehavior behavior) {
        this.response = response;
        this.requestTime = requestTime;
        this.error = error;
        this.behavior = behavior;
    }
}
