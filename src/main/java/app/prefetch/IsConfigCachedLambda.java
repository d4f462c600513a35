package app.prefetch;

public final class IsConfigCachedLambda extends v3.i_2 implements B3.p_2 {
    public final ConfigRepository repository;

    public IsConfigCachedLambda(ConfigRepository repository, t3.c continuation) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((IsConfigCachedLambda) this.i((L3.y_2) scope, (t3.c) continuation)).l(p3.v.a);
    }

    @Override
    public final t3.c i(Object value, t3.c continuation) {
        return new IsConfigCachedLambda(this.repository, continuation);
    }

    @Override
    public final Object l(Object result) {
        p3.a.d(result);
        ConfigRepository repository = this.repository;
        // A disabled repository reports false even if a snapshot is stored; otherwise true only
        // when the store loads a non-null snapshot.
        if (repository.enabled) {
            ConfigSnapshot config = repository.store.load();
            if (config != null) {
                return true;
            }
        }

        return false;
    }
}
