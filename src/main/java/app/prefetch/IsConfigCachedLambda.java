/*
 * Coroutine body that reports whether a cached configuration is available. It returns true only
 * when the repository is enabled and its store loads a non-null snapshot, and false otherwise.
 * invoke binds a copy to the caller's continuation through create and runs it at once.
 */
package app.prefetch;

public final class IsConfigCachedLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ConfigRepository repository;

    public IsConfigCachedLambda(ConfigRepository repository, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((IsConfigCachedLambda) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new IsConfigCachedLambda(this.repository, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        ConfigRepository repository = this.repository;
        // A disabled repository reports false without touching the store.
        if (repository.enabled) {
            ConfigSnapshot config = repository.store.load();
            if (config != null) {
                // Returned boxed, since invokeSuspend returns Object.
                return true;
            }
        }

        return false;
    }
}
