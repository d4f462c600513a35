package app.prefetch;

public final class ReadCacheContinuation extends v3.c {
    public FetchState L$0;
    public int label;
    public Object result;
    public ConfigRepository repositoryRef;
    public final ConfigRepository repository;

    public ReadCacheContinuation(ConfigRepository repository, v3.c continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Stores the resumed value, sets label's sign bit, then re-enters readCache with this
        // frame.
        this.label |= Integer.MIN_VALUE;
        return ConfigRepository.readCache(this.repository, null, this);
    }
}
