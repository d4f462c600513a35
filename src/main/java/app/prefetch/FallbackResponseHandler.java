package app.prefetch;

public final class FallbackResponseHandler extends C3.i_2 implements B3.p_2 {
    public final ConfigRepository repository;
    public final int version;

    public FallbackResponseHandler(ConfigRepository repository, int version) {
        super(2);
        this.repository = repository;
        this.version = version;
    }

    @Override
    public final Object f(Object responseValue, Object resultValue) {
        ConfigResponse response = (ConfigResponse) responseValue;
        ConfigRepository repository = this.repository;
        // Checked here to skip launching stale work, and again inside ApplyResponseLambda because
        // the version may change before it runs.
        if (repository.requestVersion.get() == this.version) {
            L3.A_2.n(repository.scope, new ApplyResponseLambda(repository, this.version, response, null));
        }
        return p3.v.a;
    }
}
