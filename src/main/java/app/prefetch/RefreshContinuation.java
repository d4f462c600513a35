package app.prefetch;

public final class RefreshContinuation extends v3.c {
    public int label;
    public Object result;
    public final ConfigRepository repository;
    public ConfigRepository repositoryRef;

    public RefreshContinuation(ConfigRepository repository, v3.c continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Stores the resumed value, sets label's sign bit, then re-enters refresh with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.repository.refresh(this);
    }
}
