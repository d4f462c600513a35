/*
 * Success callback for the fallback request. It ignores its second argument and, if its version is
 * still current, launches ApplyResponseLambda on the repository scope to apply the response.
 */
package app.prefetch;

public final class FallbackResponseHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final ConfigRepository repository;
    public final int version;

    public FallbackResponseHandler(ConfigRepository repository, int version) {
        super(2);
        this.repository = repository;
        this.version = version;
    }

    @Override
    public final Object invoke(Object responseValue, Object resultValue) {
        ConfigResponse response = (ConfigResponse) responseValue;
        ConfigRepository repository = this.repository;
        // This early check avoids launching work for a superseded request. ApplyResponseLambda
        // checks again under the lock because the version may change before it runs.
        if (repository.requestVersion.get() == this.version) {
            kotlinx.coroutines.BuildersKt.launch(repository.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ApplyResponseLambda(repository, this.version, response, null));
        }
        return kotlin.Unit.INSTANCE;
    }
}
