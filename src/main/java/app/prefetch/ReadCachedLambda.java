/*
 * Coroutine body that returns the repository cache's entry for the captured FetchState, or null
 * when the repository is disabled. invoke binds a copy to the caller's continuation through create
 * and runs it at once, and throwOnFailure first rethrows a failed resume value.
 */
package app.prefetch;

public final class ReadCachedLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ConfigRepository repository;
    public final FetchState source;

    public ReadCachedLambda(ConfigRepository repository, FetchState source, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.source = source;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReadCachedLambda) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadCachedLambda(this.repository, this.source, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        // The enabled flag is checked first, so a disabled repository yields null without ever
        // calling cache.read.
        return !this.repository.enabled ? null : this.repository.cache.read(this.source);
    }
}
