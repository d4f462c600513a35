/*
 * Error callback for the main remote config request, given a PurchasesError and an ErrorBehavior.
 * If the error is not SHOULD_RETRY, or a cached snapshot exists, it releases the request and logs
 * the error only when finishRequest returns true. Otherwise, if its version is still current, it
 * retries once against the first configured fallback URL. FallbackResponseHandler handles a
 * success, and a RepositoryCallback tagged 2 handles an error. With no fallback URL, that error
 * callback receives a synthetic UnknownError at once.
 */
package app.prefetch;

import core.PurchasesError;
import core.ErrorCode;
import app.logging.LogConfig;
import app.tasks.LogLevel;

import http.Endpoint;
import http.EndpointPaths;

import java.net.URL;

import networking.Backend;
import networking.ErrorBehavior;
import networking.FetchCall;
import networking.Logger;
import networking.RepositoryCallback;
import networking.RequestDelay;
import networking.RequestDelayFactory;
import networking.RequestParams;

public final class FallbackErrorHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final boolean allowRetry;
    public final ConfigSnapshot config;
    public final ConfigRepository repository;
    public final String source;
    public final int version;

    public FallbackErrorHandler(ConfigRepository repository, int version, boolean allowRetry, String source, ConfigSnapshot config) {
        super(2);
        this.repository = repository;
        this.version = version;
        this.allowRetry = allowRetry;
        this.source = source;
        this.config = config;
    }

    @Override
    public final Object invoke(Object errorValue, Object behaviorValue) {
        PurchasesError error = (PurchasesError) errorValue;
        ErrorBehavior behavior = (ErrorBehavior) behaviorValue;
        ConfigRepository repository = this.repository;
        int version = this.version;
        boolean allowRetry = this.allowRetry;
        String source = this.source;
        boolean hasConfig = false;
        ConfigSnapshot config = this.config;
        if (config != null) {
            hasConfig = true;
        }

        // The fallback endpoint is only tried for retryable errors when nothing is cached.
        if (behavior != ErrorBehavior.SHOULD_RETRY || hasConfig) {
            if (repository.finishRequest(version)) {
                Logger.logError(error);
            }

        } else if (repository.requestVersion.get() == version) {
            LogLevel level = LogLevel.VERBOSE;
            var handler = Logger.handler;
            if (LogConfig.level.compareTo(level) <= 0) {
                handler.verbose("[Purchases] - " + level.name(), "Main remote config request failed with no cached config; trying the fallback endpoint.");
            }

            Backend backend = repository.backend;
            FallbackResponseHandler onSuccess = new FallbackResponseHandler(repository, version);
            RepositoryCallback onError = new RepositoryCallback(repository, version, 2);
            // Only the first fallback URL is used, and firstOrNull yields null for an empty list.
            URL url = (URL) kotlin.collections.CollectionsKt.firstOrNull(backend.config.fallbackUrls);
            if (url == null) {
                PurchasesError fallbackError = new PurchasesError(ErrorCode.UnknownError, "No fallback base URL configured for remote config.");
                Logger.logError(fallbackError);
                // Reports the failure through the same callback a failed fallback request would
                // use, keeping one error path.
                onError.invoke(fallbackError);
            } else {
                Endpoint endpoint = new Endpoint(source);
                // The request is built from the original source endpoint, with retry allowed as
                // requested by the caller.
                RequestParams params = new RequestParams(RequestPaths.create(EndpointPaths.path(endpoint, false, 3)), allowRetry);
                FetchCall call = new FetchCall(backend, url, endpoint, params, 0);
                // Chooses the delay and enqueues while holding the backend's monitor.
                synchronized (backend) {
                    RequestDelay delay = RequestDelayFactory.of(allowRetry);
                    backend.enqueue(backend.executor, call, backend.dispatcher, params, new kotlin.Pair(onSuccess, onError), delay);
                }
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
