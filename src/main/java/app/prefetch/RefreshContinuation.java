/*
 * Suspension state for ConfigRepository.refresh, with label, the resumed result and a second
 * repository field. Resuming sets the sign bit of label and calls refresh again with this object.
 */
package app.prefetch;

public final class RefreshContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final ConfigRepository repository;
    public ConfigRepository repositoryRef;

    public RefreshContinuation(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.refresh(this);
    }
}
