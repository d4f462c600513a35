package app.prefetch;

import http.DecodingException;
import http.HttpResponse;

import java.util.Date;

import networking.JsonSupport;
import networking.Logger;

public final class ParseResponseLambda extends v3.i_2 implements B3.p_2 {
    public final HttpResponse httpResponse;
    public final ConfigRepository repository;
    public final Date requestTime;
    public final ConfigSnapshot config;
    public final int version;

    public ParseResponseLambda(HttpResponse httpResponse, ConfigRepository repository, int version, ConfigSnapshot config, Date requestTime, t3.c continuation) {
        super(2, continuation);
        this.httpResponse = httpResponse;
        this.repository = repository;
        this.version = version;
        this.config = config;
        this.requestTime = requestTime;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((ParseResponseLambda) this.i((L3.y_2) scope, (t3.c) continuation)).l(p3.v.a);
    }

    @Override
    public final t3.c i(Object value, t3.c continuation) {
        return new ParseResponseLambda(this.httpResponse, this.repository, this.version, this.config, this.requestTime, continuation);
    }

    @Override
    public final Object l(Object result) {
        p3.a.d(result);

        // Every exit path, including parse failures and rethrown exceptions, calls finishRequest
        // exactly once with this version.
        failed: {
            applied: {
                p3.v unit;
                try {
                    try {
                        byte[] body = this.httpResponse.body;
                        // Decoding happens before taking the lock, so parsing the body never holds
                        // up other users of the lock.
                        ConfigResponse response = (ConfigResponse) JsonSupport.json.b(ConfigResponse.Companion.serializer(), J3.n_2.Q0(body));
                        ConfigRepository repository = this.repository;
                        Object lock = repository.lock;
                        int version = this.version;
                        ConfigSnapshot config = this.config;
                        HttpResponse httpResponse = this.httpResponse;
                        Date requestTime = this.requestTime;
                        synchronized (lock) {
                            // Responses of an outdated request are dropped.
                            if (repository.requestVersion.get() == version) {
                                // The fetched config, HTTP response and request time travel with
                                // the parsed response.
                                ConfigRepository.applyResponse(repository, config, response, httpResponse, requestTime);
                                break applied;
                            }
                            unit = p3.v.a;
                        }
                    } catch (U3.e_2 parseError) {
                        Logger.handler.error("Failed to parse remote config response. Keeping the cached configuration.", parseError);
                        break failed;
                    } catch (DecodingException decodeError) {
                        Logger.handler.error("Failed to decode remote config response. Keeping the cached configuration.", decodeError);
                        break failed;
                    }
                } catch (Throwable e) {
                    this.repository.finishRequest(this.version);
                    throw e;
                }
                this.repository.finishRequest(this.version);
                return unit;
            }

            this.repository.finishRequest(this.version);
            return p3.v.a;
        }

        this.repository.finishRequest(this.version);
        return p3.v.a;
    }
}
