package app.prefetch;

import java.util.List;

public final class LoadCachedContinuation extends v3.c {
    public FetchState L$0;
    public List L$1;
    public int label;
    public Object result;
    public final ConfigRepository repository;

    public LoadCachedContinuation(ConfigRepository repository, v3.c continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ConfigRepository.loadCached(this.repository, null, null, this);
    }
}
