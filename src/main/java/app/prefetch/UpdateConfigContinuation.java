package app.prefetch;

public final class UpdateConfigContinuation extends v3.c {
    public FetchState L$0;
    public String L$1;
    public int label;
    public Object result;
    public final ConfigRepository repository;
    public ConfigRepository repositoryRef;

    public UpdateConfigContinuation(ConfigRepository repository, v3.c continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Stores the resumed value, sets label's sign bit, then re-enters updateConfig with this
        // frame and null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.repository.updateConfig(null, null, this);
    }
}
