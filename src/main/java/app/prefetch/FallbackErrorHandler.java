package app.prefetch;

import common.ApiError;
import common.ErrorCode;
import common.LogHandler;
import common.LogLevel;

import http.Endpoint;
import http.EndpointPaths;

import java.net.URL;

import networking.Backend;
import networking.ErrorBehavior;
import networking.FetchCall;
import networking.LogSettings;
import networking.Logger;
import networking.RepositoryCallback;
import networking.RequestDelay;
import networking.RequestDelayFactory;
import networking.RequestParams;

public final class FallbackErrorHandler extends C3.i_2 implements B3.p_2 {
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
    public final Object f(Object errorValue, Object behaviorValue) {
        ApiError error = (ApiError) errorValue;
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
            // The error is logged only when finishRequest returns true.
            if (repository.finishRequest(version)) {
                Logger.logError(error);
            }

        } else if (repository.requestVersion.get() == version) {
            LogLevel level = LogLevel.VERBOSE;
            LogHandler handler = Logger.handler;
            if (LogSettings.level.compareTo(level) <= 0) {
                handler.verbose("[Purchases] - " + level.name(), "Main remote config request failed with no cached config; trying the fallback endpoint.");
            }

            Backend backend = repository.backend;
            FallbackResponseHandler onSuccess = new FallbackResponseHandler(repository, version);
            RepositoryCallback onError = new RepositoryCallback(repository, version, 2);
            // A null result means no fallback URL is available.
            URL url = (URL) q3.h_2.f0(backend.config.fallbackUrls);
            if (url == null) {
                ApiError fallbackError = new ApiError(ErrorCode.UnknownError, "No fallback base URL configured for remote config.");
                Logger.logError(fallbackError);
                // The missing-URL error is logged, then routed to onError just like a failed
                // fallback call.
                onError.g(fallbackError);
            } else {
                Endpoint endpoint = new Endpoint(source);
                // The fallback reuses the same source endpoint and allowRetry setting as the main
                // request.
                RequestParams params = new RequestParams(RequestPaths.create(EndpointPaths.path(endpoint, false, 3)), allowRetry);
                FetchCall call = new FetchCall(backend, url, endpoint, params, 0);
                // Enqueueing holds the backend's monitor, so it is serialised with other code
                // synchronized on backend.
                synchronized (backend) {
                    RequestDelay delay = RequestDelayFactory.of(allowRetry);
                    backend.enqueue(backend.executor, call, backend.dispatcher, params, new p3.g_2(onSuccess, onError), delay);
                }
            }
        }

        return p3.v.a;
    }
}
