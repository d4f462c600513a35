/*
 * Runs FetchCall requests on a worker executor and hands each outcome back on a dispatcher.
 * enqueue makes the call, repeats it with growing sleeps while the result asks for a retry, then
 * posts the final result to report. report picks the callback shapes by the call's kind. Kind 1
 * passes the raw response and request time through. Every other kind decodes the body into a
 * ConfigResponse first. The success callback sits in the pair's first slot and the error callback
 * in its second.
 */
package networking;

import app.prefetch.ConfigResponse;

import core.ErrorCode;
import core.PurchasesError;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.serialization.SerializationException;

public final class Backend {
    public final BackendConfig config;
    public final ExecutorService executor;
    public final Executor dispatcher;

    public Backend(BackendConfig config, ExecutorService executor, Executor dispatcher) {
        this.config = config;
        this.executor = executor;
        this.dispatcher = dispatcher;
    }

    /**
     * Runs the call on the executor, retrying while the error allows and attempts remain, then
     * reports to the callback pair on the dispatcher: kind 0 to (response, null) or (error), kind 1
     * to (response, request time, null) or (error, behavior).
     */
    public void enqueue(ExecutorService executor, FetchCall call, Executor dispatcher, RequestParams params, Pair callbacks, RequestDelay delay) {
        executor.execute(() -> {
            HttpResult result = call.execute();
            // attempt starts at 1 because the first call already ran. With attempts 3 and backoff
            // 500 this gives: call, sleep 500, call, sleep 1000, call. With attempts 1 the loop
            // never runs.
            for (int attempt = 1; result.behavior == ErrorBehavior.SHOULD_RETRY && attempt < delay.attempts; attempt++) {
                try {
                    Thread.sleep(delay.backoffMs * attempt);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before leaving the loop, so the last failed
                    // result is still reported.
                    Thread.currentThread().interrupt();
                    break;
                }
                result = call.execute();
            }
            // Copied into a final local because the dispatcher lambda can only capture effectively
            // final variables.
            HttpResult done = result;
            dispatcher.execute(() -> report(call.kind, done, callbacks));
        });
    }

    private static void report(int kind, HttpResult result, Pair callbacks) {
        // Kind 1 skips decoding, and its error callback also gets the ErrorBehavior, so the caller
        // can see whether the failure was retryable.
        if (kind == 1) {
            if (result.error != null) {
                ((Function2) callbacks.getSecond()).invoke(result.error, result.behavior);
            } else {
                ((Function3) callbacks.getFirst()).invoke(result.response, result.requestTime, null);
            }
            return;
        }
        if (result.error != null) {
            ((Function1) callbacks.getSecond()).invoke(result.error);
            return;
        }
        // Only a SerializationException becomes an UnknownError for the error callback. In that
        // case the success callback is not called.
        ConfigResponse response;
        try {
            // A 204 leaves result.response null, so the success callback then gets a null config
            // rather than an error.
            response = result.response == null ? null : JsonSupport.json.decodeFromString(ConfigResponse.Companion.serializer(), new String(result.response.body, StandardCharsets.UTF_8));
        } catch (SerializationException e) {
            ((Function1) callbacks.getSecond()).invoke(new PurchasesError(ErrorCode.UnknownError, "Failed to parse the fallback remote config. " + e.getMessage()));
            return;
        }
        ((Function2) callbacks.getFirst()).invoke(response, null);
    }
}
