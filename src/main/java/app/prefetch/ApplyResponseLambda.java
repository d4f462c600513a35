/*
 * Coroutine body that applies a response from the fallback endpoint. It runs under the repository
 * lock, and only while its captured version is still the repository's current request version.
 * Whether the response is applied, dropped as outdated, or an exception is thrown, finishRequest
 * runs exactly once for the captured version. FallbackResponseHandler launches it on the
 * repository scope.
 */
package app.prefetch;

public final class ApplyResponseLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ConfigRepository repository;
    public final ConfigResponse response;
    public final int version;

    public ApplyResponseLambda(ConfigRepository repository, int version, ConfigResponse response, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.version = version;
        this.response = response;
    }

    /**
     * Builds a fresh copy bound to the given continuation through create and runs it at once, with
     * Unit as the resumed value.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ApplyResponseLambda) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Copies the captured repository, version and response. The value argument is ignored.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ApplyResponseLambda(this.repository, this.version, this.response, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure.
        kotlin.ResultKt.throwOnFailure(result);

        // Breaking out of applied skips the return of unit and reaches the final finishRequest, so
        // both paths release the request once.
        applied: {
            kotlin.Unit unit;
            try {
                ConfigRepository repository = this.repository;
                Object lock = repository.lock;
                int version = this.version;
                ConfigResponse response = this.response;
                synchronized (lock) {
                    // Responses of an outdated request are dropped.
                    if (repository.requestVersion.get() == version) {
                        // Passes null for the snapshot, the HTTP response and the request time.
                        // ParseResponseLambda supplies all three.
                        ConfigRepository.applyResponse(repository, null, response, null, null);
                        break applied;
                    }
                    unit = kotlin.Unit.INSTANCE;
                }
            } catch (Throwable e) {
                // Releases the request even when applyResponse throws, then rethrows.
                this.repository.finishRequest(this.version);
                throw e;
            }
            this.repository.finishRequest(this.version);
            return unit;
        }

        this.repository.finishRequest(this.version);
        return kotlin.Unit.INSTANCE;
    }
}
