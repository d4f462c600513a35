/*
 * Suspension state for ConfigRepository.readBlobs, keeping a FetchState and a List between
 * suspensions. Resuming stores the result, sets the sign bit of label and re-enters readBlobs with
 * this object and two null arguments.
 */
package app.prefetch;

import java.util.List;

public final class LoadCachedContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FetchState L$0;
    public List L$1;
    public int label;
    public Object result;
    public final ConfigRepository repository;

    public LoadCachedContinuation(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.readBlobs(null, null, this);
    }
}
