package app.prefetch;

public final class ApplyResponseLambda extends v3.i_2 implements B3.p_2 {
    public final ConfigRepository repository;
    public final ConfigResponse response;
    public final int version;

    public ApplyResponseLambda(ConfigRepository repository, int version, ConfigResponse response, t3.c continuation) {
        super(2, continuation);
        this.repository = repository;
        this.version = version;
        this.response = response;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((ApplyResponseLambda) this.i((L3.y_2) scope, (t3.c) continuation)).l(p3.v.a);
    }

    @Override
    public final t3.c i(Object value, t3.c continuation) {
        return new ApplyResponseLambda(this.repository, this.version, this.response, continuation);
    }

    @Override
    public final Object l(Object result) {
        p3.a.d(result);

        // Every exit, including a thrown exception, calls finishRequest exactly once with this
        // version.
        applied: {
            p3.v unit;
            try {
                ConfigRepository repository = this.repository;
                // Version check and apply run under the repository lock, so no other holder of the
                // lock runs between them.
                Object lock = repository.lock;
                int version = this.version;
                ConfigResponse response = this.response;
                synchronized (lock) {
                    // Responses of an outdated request are dropped.
                    if (repository.requestVersion.get() == version) {
                        // Only the response is supplied; config, HTTP response and request time
                        // are passed as null.
                        ConfigRepository.applyResponse(repository, null, response, null, null);
                        break applied;
                    }
                    unit = p3.v.a;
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
}
