package app.prefetch;

public final class ClearCacheContinuation extends v3.c {
    public String L$0;
    public String L$1;
    public int label;
    public Object result;
    public ConfigRepository repositoryRef;
    public final ConfigRepository repository;

    public ClearCacheContinuation(ConfigRepository repository, v3.c continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ConfigRepository.clearCache(this.repository, null, null, this);
    }
}
