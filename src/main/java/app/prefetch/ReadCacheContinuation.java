/*
 * Suspension state for ConfigRepository.awaitCommitted, keeping a FetchState and a repository
 * reference between suspensions. Resuming records the result, sets the sign bit of label and
 * re-enters awaitCommitted with this object and a null argument.
 */
package app.prefetch;

public final class ReadCacheContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FetchState L$0;
    public int label;
    public Object result;
    public ConfigRepository repositoryRef;
    public final ConfigRepository repository;

    public ReadCacheContinuation(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.awaitCommitted(null, this);
    }
}
