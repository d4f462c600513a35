package app.prefetch;

import common.LogHandler;
import common.LogLevel;

import http.HttpResponse;

import java.util.Date;

import logging.LogFormatter;

import networking.LogSettings;
import networking.Logger;

public final class ResponseCallback extends C3.i_2 implements B3.q_2 {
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
    public final Object d(Object responseValue, Object timeValue, Object resultValue) {
        HttpResponse httpResponse = (HttpResponse) responseValue;
        Date requestTime = (Date) timeValue;
        ConfigRepository repository = this.repository;
        L3.y_2 scope = repository.scope;
        // Callbacks for outdated versions do nothing; follow-up work is launched on the repository
        // scope.
        if (repository.requestVersion.get() == this.version) {
            // A missing request time only warns; processing continues with a null time, so no
            // stored snapshot is stamped.
            if (requestTime == null) {
                LogLevel warnLevel = LogLevel.WARN;
                LogHandler warnHandler = Logger.handler;
                // The warning is emitted only when the configured level is at or below WARN in
                // enum order.
                if (LogSettings.level.compareTo(warnLevel) <= 0) {
                    warnHandler.warn("[Purchases] - " + warnLevel.name(), "Remote config response carried no X-RevenueCat-Request-Time header. Keeping the previous refresh time; the server cannot see how fresh this client's configuration is.");
                }
            }

            // A missing body means the server reported the config as unchanged.
            if (httpResponse == null) {
                LogLevel debugLevel = LogLevel.DEBUG;
                LogHandler debugHandler = Logger.handler;
                if (LogSettings.level.compareTo(debugLevel) <= 0) {
                    LogFormatter.log(debugLevel, new StringBuilder("[Purchases] - "), debugHandler, "Remote config unchanged (204 Not Modified).");
                }

                // An unchanged config still records a successful refresh through
                // StoreRefreshTimeLambda.
                L3.A_2.n(scope, new StoreRefreshTimeLambda(this.repository, this.version, requestTime, null));
            } else {
                L3.A_2.n(scope, new ParseResponseLambda(httpResponse, this.repository, this.version, this.config, requestTime, null));
            }
        }

        return p3.v.a;
    }
}
