/*
 * Three-argument callback for the main remote config request. It receives the HTTP response and
 * the request time, and ignores its third argument. If its version is still current, it warns when
 * the request time is missing. It then launches StoreRefreshTimeLambda when there is no response
 * object, meaning the config is unchanged, or ParseResponseLambda otherwise, both on the
 * repository scope. A stale version makes it do nothing. The launched coroutine, not this
 * callback, calls finishRequest.
 */
package app.prefetch;

import app.logging.LogConfig;
import app.tasks.LogLevel;

import http.HttpResponse;

import java.util.Date;

import app.text.LogFormat;

import networking.Logger;

public final class ResponseCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
    public final ConfigRepository repository;
    public final ConfigSnapshot config;
    public final int version;

    public ResponseCallback(ConfigRepository repository, int version, ConfigSnapshot config) {
        super(3);
        this.repository = repository;
        this.version = version;
        this.config = config;
    }

    @Override
    public final Object invoke(Object responseValue, Object timeValue, Object resultValue) {
        HttpResponse httpResponse = (HttpResponse) responseValue;
        Date requestTime = (Date) timeValue;
        ConfigRepository repository = this.repository;
        kotlinx.coroutines.CoroutineScope scope = repository.scope;
        // Checked before launching, so a superseded request neither logs nor starts work. The
        // launched coroutines check again under the lock, since the version may change meanwhile.
        if (repository.requestVersion.get() == this.version) {
            // A missing request time only triggers a warning. The response is still processed, and
            // StoreRefreshTimeLambda then skips stamping the stored snapshot.
            if (requestTime == null) {
                LogLevel warnLevel = LogLevel.WARN;
                var warnHandler = Logger.handler;
                if (LogConfig.level.compareTo(warnLevel) <= 0) {
                    warnHandler.warn("[Purchases] - " + warnLevel.name(), "Remote config response carried no X-RevenueCat-Request-Time header. Keeping the previous refresh time; the server cannot see how fresh this client's configuration is.");
                }
            }

            // A missing body means the server reported the config as unchanged.
            if (httpResponse == null) {
                LogLevel debugLevel = LogLevel.DEBUG;
                var debugHandler = Logger.handler;
                if (LogConfig.level.compareTo(debugLevel) <= 0) {
                    debugHandler.debug(LogFormat.appendLevel(debugLevel, new StringBuilder("[Purchases] - ")), "Remote config unchanged (204 Not Modified).");
                }

                kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new StoreRefreshTimeLambda(this.repository, this.version, requestTime, null));
            } else {
                kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ParseResponseLambda(httpResponse, this.repository, this.version, this.config, requestTime, null));
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
