/*
 * Coroutine body run when the server reports the configuration unchanged. Under the repository
 * lock, and only if its captured version is still the current request version, it records the
 * current time as the last refresh, clears the last error and sets refreshed. When a request time
 * is known and a snapshot is stored, it also saves that snapshot again with the request time in
 * epoch milliseconds. finishRequest for the captured version runs on every exit, including a
 * thrown exception.
 */
package app.prefetch;

import cache.ConfigStore;

import java.util.Date;

public final class StoreRefreshTimeLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ConfigRepository repository;
    public final Date requestTime;
    public final int version;

    public StoreRefreshTimeLambda(ConfigRepository repository, int version, Date requestTime, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.version = version;
        this.requestTime = requestTime;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StoreRefreshTimeLambda) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new StoreRefreshTimeLambda(this.repository, this.version, this.requestTime, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);

        // Breaking out of stored leads to the final finishRequest, while a stale version returns
        // unit after the first one. Either way, finishRequest is called exactly once.
        stored: {
            kotlin.Unit unit;
            try {
                ConfigRepository repository = this.repository;
                Object lock = repository.lock;
                int version = this.version;
                Date requestTime = this.requestTime;
                synchronized (lock) {
                    // Only the latest request may update the refresh state.
                    if (repository.requestVersion.get() == version) {
                        // lastRefresh takes the device clock, not requestTime; requestTime only
                        // goes into the stored snapshot.
                        repository.lastRefresh = new Date();
                        repository.lastError = null;
                        repository.refreshed = true;
                        if (requestTime != null) {
                            ConfigSnapshot config = repository.store.load();
                            // With no stored snapshot there is nothing to stamp, so the refresh
                            // state still updates but nothing is saved.
                            if (config != null) {
                                ConfigStore store = repository.store;
                                long time = requestTime.getTime();
                                // getTime gives milliseconds since the epoch, for example 1000 for
                                // one second after it, and the value is boxed as a Long.
                                store.save(ConfigSnapshot.withRequestTime(config, new Long(time)));
                            }
                        }
                        break stored;
                    }
                    unit = kotlin.Unit.INSTANCE;
                }
            } catch (Throwable e) {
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
