/*
 * Suspension state for ConfigRepository.readBlob, holding a FetchState, a String and a repository
 * reference between suspensions. Resuming stores the result, sets the sign bit of label and
 * re-enters readBlob with this object and two nulls.
 */
package app.prefetch;

public final class UpdateConfigContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FetchState L$0;
    public String L$1;
    public int label;
    public Object result;
    public final ConfigRepository repository;
    public ConfigRepository repositoryRef;

    public UpdateConfigContinuation(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.readBlob(null, null, this);
    }
}
