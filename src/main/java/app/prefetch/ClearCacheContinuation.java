/*
 * Suspension state for ConfigRepository.clearCache. When resumed, it stores the result, sets the
 * sign bit of label and re-enters clearCache with this object.
 */
package app.prefetch;

public final class ClearCacheContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String L$0;
    public String L$1;
    public int label;
    public Object result;
    public ConfigRepository repositoryRef;
    public final ConfigRepository repository;

    public ClearCacheContinuation(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The repository and both string arguments are passed as null. Only this object carries
        // state into the resumed call.
        this.label |= Integer.MIN_VALUE;
        return ConfigRepository.clearCache(this.repository, null, null, this);
    }
}
