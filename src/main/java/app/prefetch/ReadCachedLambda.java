package app.prefetch;

public final class ReadCachedLambda extends v3.i_2 implements B3.p_2 {
    public final ConfigRepository repository;
    public final FetchState source;

    public ReadCachedLambda(ConfigRepository repository, FetchState source, t3.c continuation) {
        super(2, continuation);
        this.repository = repository;
        this.source = source;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((ReadCachedLambda) this.i((L3.y_2) scope, (t3.c) continuation)).l(p3.v.a);
    }

    @Override
    public final t3.c i(Object value, t3.c continuation) {
        // Each call builds a fresh instance, so runs don't share continuation state.
        return new ReadCachedLambda(this.repository, this.source, continuation);
    }

    @Override
    public final Object l(Object result) {
        p3.a.d(result);
        // A disabled repository yields null without touching the cache; otherwise reads the entry
        // for source.
        return !this.repository.enabled ? null : this.repository.cache.read(this.source);
    }
}
