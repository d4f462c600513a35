/*
 * Coroutine body that decodes an HTTP response body as UTF-8 JSON into a ConfigResponse. Under the
 * repository lock, it applies that response together with the cached snapshot, the HTTP response
 * and the request time, but only while its captured version is still the current request version.
 * Parse and decode failures are logged, and the cached configuration is left as it was. Every
 * exit, including a thrown exception, calls finishRequest for the captured version exactly once.
 * ResponseCallback launches it when a response object is present.
 */
package app.prefetch;

import http.DecodingException;
import http.HttpResponse;

import java.util.Date;

import networking.JsonSupport;
import networking.Logger;

public final class ParseResponseLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final HttpResponse httpResponse;
    public final ConfigRepository repository;
    public final Date requestTime;
    public final ConfigSnapshot config;
    public final int version;

    public ParseResponseLambda(HttpResponse httpResponse, ConfigRepository repository, int version, ConfigSnapshot config, Date requestTime, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.httpResponse = httpResponse;
        this.repository = repository;
        this.version = version;
        this.config = config;
        this.requestTime = requestTime;
    }

    /**
     * Builds a fresh copy bound to the given continuation through create and runs it at once, with
     * Unit as the resumed value.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ParseResponseLambda) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ParseResponseLambda(this.httpResponse, this.repository, this.version, this.config, this.requestTime, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);

        // Two labeled blocks route the exits. Leaving failed reaches the last finishRequest after
        // a logged error. Leaving applied reaches the middle one after a successful apply. A stale
        // version falls through and returns unit after the first one.
        failed: {
            applied: {
                kotlin.Unit unit;
                try {
                    try {
                        byte[] body = this.httpResponse.body;
                        // The whole body is decoded before the lock is taken, so parsing never
                        // holds up other lock holders. Malformed or mismatching JSON throws
                        // SerializationException, which is caught below.
                        ConfigResponse response = (ConfigResponse) JsonSupport.json.decodeFromString(ConfigResponse.Companion.serializer(), kotlin.text.StringsKt.decodeToString(body));
                        ConfigRepository repository = this.repository;
                        Object lock = repository.lock;
                        int version = this.version;
                        ConfigSnapshot config = this.config;
                        HttpResponse httpResponse = this.httpResponse;
                        Date requestTime = this.requestTime;
                        synchronized (lock) {
                            // Responses of an outdated request are dropped.
                            if (repository.requestVersion.get() == version) {
                                // The snapshot, HTTP response and request time are all passed
                                // here, whereas the fallback path passes nulls for them.
                                ConfigRepository.applyResponse(repository, config, response, httpResponse, requestTime);
                                break applied;
                            }
                            unit = kotlin.Unit.INSTANCE;
                        }
                    } catch (kotlinx.serialization.SerializationException parseError) {
                        // No rethrow: the coroutine completes normally after logging, and the
                        // request is still released.
                        Logger.handler.error("Failed to parse remote config response. Keeping the cached configuration.", parseError);
                        break failed;
                    } catch (DecodingException decodeError) {
                        Logger.handler.error("Failed to decode remote config response. Keeping the cached configuration.", decodeError);
                        break failed;
                    }
                } catch (Throwable e) {
                    // Any other throwable, including one from applyResponse, still releases the
                    // request before propagating.
                    this.repository.finishRequest(this.version);
                    throw e;
                }
                this.repository.finishRequest(this.version);
                return unit;
            }

            this.repository.finishRequest(this.version);
            return kotlin.Unit.INSTANCE;
        }

        this.repository.finishRequest(this.version);
        return kotlin.Unit.INSTANCE;
    }
}
