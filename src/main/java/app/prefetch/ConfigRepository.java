/*
 * Commits the persisted config to the topic cache once at construction, then keeps it current
 * through backend requests, with at most one request open at a time. Callers of refresh join that
 * request and wake when finishRequest completes it. A response that differs from the config stored
 * when its request began is saved, committed and announced with a new version. Every suspend
 * member first waits for the initial load. Each suspend member is a resumable frame: label holds
 * the step, the L$ slots carry values across suspensions, and the top bit of label marks a
 * resumption.
 */
package app.prefetch;

import cache.ConfigStore;

import core.PurchasesError;

import fetch.FetchRequest;

import http.Endpoint;
import http.EndpointPaths;
import http.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import networking.Backend;
import networking.FetchCall;
import networking.JsonSupport;
import networking.RequestDelayFactory;
import networking.RequestParams;

/**
 * The remote config: the stored response, committed to the topic cache and refreshed from the
 * backend. Its suspend members are state machines over the *Continuation frames beside it.
 * requestVersion counts the started requests; version counts the commits that changed the config.
 */
public class ConfigRepository {
    /**
     * startRequest, finishRequest and clearCache's reset all hold this monitor; Java monitors are
     * reentrant, so clearCache can call finishRequest while holding it.
     */
    public final Object lock = new Object();
    /**
     * Bumped by each started request and by clearCache, so a finishRequest carrying an older
     * number no longer matches.
     */
    public final AtomicInteger requestVersion = new AtomicInteger();
    /**
     * Bumped only by a changed commit or a user change; the new value is what the settings
     * scheduler and the prefetch target receive.
     */
    public final AtomicInteger version = new AtomicInteger();
    public final Backend backend;
    public final ConfigStore store;
    public final CoroutineDispatcher dispatcher;
    /**
     * A SupervisorJob on the dispatcher: a failing child coroutine does not cancel its siblings or
     * the scope.
     */
    public final CoroutineScope scope;
    public final boolean enabled;
    public final String source;
    public final TopicCache cache = new TopicCache();
    public final Prefetcher prefetcher = new Prefetcher(this);
    /**
     * Read each time a request is built, for its params, its fallback handler and its retry delay.
     */
    public volatile boolean allowRetry = true;
    public volatile SettingsScheduler settingsScheduler;
    public volatile PrefetchTarget prefetchTarget;
    /**
     * Set by applyResponse; ConfigFetcher passes it to the request's staleness check.
     */
    public volatile Date lastRefresh;
    public volatile PurchasesError lastError;
    public volatile boolean refreshed;
    /**
     * Completed by the constructor's dispatched load; ensureLoaded awaits it, so no suspend member
     * reads or refreshes before the stored config is committed.
     */
    private final CompletableDeferred<Unit> loaded = CompletableDeferredKt.CompletableDeferred((Job) null);
    // The open request, of version requestVersion; guarded by lock.
    private CompletableDeferred<Unit> request;

    /** Commits the stored config on the dispatcher; the suspend members wait for that. */
    public ConfigRepository(Backend backend, ConfigStore store, CoroutineDispatcher dispatcher, boolean enabled, String source) {
        this.backend = backend;
        this.store = store;
        this.dispatcher = dispatcher;
        this.enabled = enabled;
        this.source = source;
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob((Job) null).plus(dispatcher));
        // The load is handed to the dispatcher instead of running inside the constructor; loaded
        // completes after the commit, or with nothing stored.
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            ConfigSnapshot stored = store.load();
            if (stored != null) {
                cache.commit(stored.getResponse());
            }
            loaded.complete(Unit.INSTANCE);
        });
    }

    /** Completes the open request of version v and returns true; false when there is none. */
    public boolean finishRequest(int v) {
        synchronized (lock) {
            // Both conditions must hold. If request 4 is reset by clearCache and a new one opens
            // as 6, a late finishRequest(4) returns false and leaves 6 open.
            if (request == null || requestVersion.get() != v) {
                return false;
            }
            // Wakes every refresh awaiting this request; clearing the field lets the next
            // startRequest open a new one.
            request.complete(Unit.INSTANCE);
            request = null;
            return true;
        }
    }

    /** Joins the open request, or starts one with ResponseCallback and FallbackErrorHandler as its callbacks. */
    public Deferred<Unit> startRequest() {
        synchronized (lock) {
            // Concurrent refreshes share the one open request instead of sending another.
            if (request != null) {
                return request;
            }
            CompletableDeferred<Unit> open = CompletableDeferredKt.CompletableDeferred((Job) null);
            request = open;
            // The number is taken under the lock together with publishing request, so the v given
            // to the callbacks identifies exactly this request.
            int v = requestVersion.incrementAndGet();
            ConfigSnapshot config = store.load();
            Endpoint endpoint = new Endpoint(source);
            RequestParams params = new RequestParams(RequestPaths.create(EndpointPaths.path(endpoint, false, 3)), allowRetry);
            FetchCall call = new FetchCall(backend, backend.config.baseUrl, endpoint, params, 1);
            // This is the stored snapshot's request time, or 0 when there is no snapshot or it has
            // no time; applyResponse saves that time with each response.
            call.since = config == null || config.getRequestTime() == null ? 0 : config.getRequestTime();
            synchronized (backend) {
                // Both callbacks receive v and the config loaded here; applyResponse compares a
                // response with that config.
                backend.enqueue(backend.executor, call, backend.dispatcher, params, new Pair(new ResponseCallback(this, v, config), new FallbackErrorHandler(this, v, allowRetry, source, config)), RequestDelayFactory.of(allowRetry));
            }
            return open;
        }
    }

    /**
     * Stores and commits a response, called with the lock held. A response other than config's
     * gives a new version, told to the settings scheduler and the prefetch target. A null response
     * (nothing new) only records the refresh.
     */
    public static void applyResponse(ConfigRepository repository, ConfigSnapshot config, ConfigResponse response, HttpResponse httpResponse, Date requestTime) {
        // A null response skips storage but still counts as a successful refresh below.
        if (response != null) {
            // If validate throws, nothing is saved or committed and the refresh bookkeeping below
            // is skipped.
            repository.cache.validate(response);
            // A null requestTime is saved as null, which makes the next startRequest send since =
            // 0.
            repository.store.save(new ConfigSnapshot(response, requestTime == null ? null : requestTime.getTime()));
            repository.cache.commit(response);
        }
        repository.lastRefresh = new Date();
        repository.lastError = null;
        repository.refreshed = true;
        // The response is compared with the config from when the request began, not with the cache
        // now. On a first run config is null, so response R takes version from 0 to 1 and both
        // hooks get 1; the same R next time changes nothing.
        if (response != null && (config == null || !response.equals(config.getResponse()))) {
            int v = repository.version.incrementAndGet();
            // Each volatile hook is read once into a local, so a hook cleared meanwhile cannot
            // cause a call on null.
            SettingsScheduler settings = repository.settingsScheduler;
            if (settings != null) {
                settings.invalidateCache(v);
                settings.scheduleRefresh(v);
            }
            PrefetchTarget target = repository.prefetchTarget;
            if (target != null) {
                target.evictAudience(v);
                target.startWarmup(v);
            }
        }
    }

    /** Waits until the stored config is committed. */
    public final Object ensureLoaded(Continuation<? super Unit> completion) {
        LoadConfigContinuation frame;
        // This is the same resumption check every suspend member here uses.
        if (completion instanceof LoadConfigContinuation && (((LoadConfigContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (LoadConfigContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LoadConfigContinuation(this, completion);
        }
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.label = 1;
                // Suspends until loaded completes; the frame then resumes into step 1, which only
                // rethrows a failure.
                if (loaded.await(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }

    /** The committed snapshot of the topic, read on the dispatcher; null when disabled or absent. */
    public final Object awaitCommitted(FetchState key, Continuation<? super CommittedSnapshot> completion) {
        ReadCacheContinuation frame;
        if (completion instanceof ReadCacheContinuation && (((ReadCacheContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ReadCacheContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ReadCacheContinuation(this, completion);
        }
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                // key is parked in the frame so it survives the suspension in ensureLoaded.
                frame.L$0 = key;
                frame.label = 1;
                if (ensureLoaded(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                key = frame.L$0;
                break;
            case 2:
                ResultKt.throwOnFailure(frame.result);
                return frame.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The lambda now holds key, so the frame slot is released before the last suspension.
        frame.L$0 = null;
        frame.label = 2;
        // withContext returns the snapshot directly or signals a suspension; on resumption, step 2
        // returns the resumed value as it is.
        return BuildersKt.withContext(dispatcher, new ReadCachedLambda(this, key, null), frame);
    }

    /** The content of the topic's entry: a downloaded blob or the inline fields as JSON. */
    public final Object readBlob(FetchState key, String topic, Continuation<? super byte[]> completion) {
        UpdateConfigContinuation frame;
        if (completion instanceof UpdateConfigContinuation && (((UpdateConfigContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (UpdateConfigContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new UpdateConfigContinuation(this, completion);
        }
        Object snapshot;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.L$1 = topic;
                frame.label = 1;
                snapshot = awaitCommitted(key, frame);
                if (snapshot == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return snapshot;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                topic = frame.L$1;
                snapshot = frame.result;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // A missing snapshot passes null to contentOf; otherwise the topic's entry in the snapshot
        // is used.
        return cache.contentOf(snapshot == null ? null : ((CommittedSnapshot) snapshot).get(topic));
    }

    /** The entries' contents read in parallel, as one JSON object by entry; null when none is read. */
    public final Object readBlobs(FetchState key, Collection<String> topics, Continuation<? super JsonObject> completion) {
        LoadCachedContinuation frame;
        if (completion instanceof LoadCachedContinuation && (((LoadCachedContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (LoadCachedContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new LoadCachedContinuation(this, completion);
        }
        Object fetched;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.L$0 = key;
                // Copied so that later changes to the caller's collection cannot affect the fetch.
                frame.L$1 = new ArrayList<>(topics);
                frame.label = 1;
                fetched = PrefetchAllTopicsKt.prefetchAllTopics(scope, frame.L$1, this, key, frame);
                if (fetched == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return fetched;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                fetched = frame.result;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Map<String, JsonElement> parsed = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) fetched).entrySet()) {
            // Entries with null content are left out: {a: bytes of {"x":1}, b: null} gives
            // {"a":{"x":1}}. Bytes that are not JSON make parseToJsonElement throw.
            if (entry.getValue() != null) {
                parsed.put((String) entry.getKey(), JsonSupport.json.parseToJsonElement(new String((byte[]) entry.getValue(), StandardCharsets.UTF_8)));
            }
        }
        // An empty result, including the one for no topics, gives null rather than an empty
        // object.
        return parsed.isEmpty() ? null : new JsonObject(parsed);
    }

    /** Refreshes the config from the backend, joining an open request; nothing when disabled. */
    public final Object refresh(Continuation<? super Unit> completion) {
        RefreshContinuation frame;
        if (completion instanceof RefreshContinuation && (((RefreshContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (RefreshContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new RefreshContinuation(this, completion);
        }
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.label = 1;
                // Waits for the initial load before anything else, even when disabled.
                if (ensureLoaded(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                break;
            case 2:
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // When disabled, returns after the load without starting a request.
        if (!enabled) {
            return Unit.INSTANCE;
        }
        frame.label = 2;
        // Joins the open request or starts one, then suspends until finishRequest completes it;
        // resuming in step 2 returns Unit.
        return startRequest().await(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? IntrinsicsKt.getCOROUTINE_SUSPENDED() : Unit.INSTANCE;
    }

    /** The topic's snapshot as ConfigFetcher.fetch gives it to the app in the foreground. */
    public final Object fetch(FetchState key, Continuation<? super CommittedSnapshot> completion) {
        return ConfigFetcher.fetch(this, key, new FetchRequest(false), completion);
    }

    /**
     * When the app user changes: drops the open request and the cached config, tells the new
     * version to the listeners, then refreshes.
     */
    public static Object clearCache(ConfigRepository repository, String oldId, String newId, Continuation<? super Unit> completion) {
        ClearCacheContinuation frame;
        if (completion instanceof ClearCacheContinuation && (((ClearCacheContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (ClearCacheContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ClearCacheContinuation(repository, completion);
        }
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.L$0 = oldId;
                frame.L$1 = newId;
                frame.label = 1;
                if (repository.ensureLoaded(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                oldId = frame.L$0;
                newId = frame.L$1;
                break;
            case 2:
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Objects.equals treats two nulls as equal, so an unchanged id, null included, clears
        // nothing.
        if (Objects.equals(oldId, newId)) {
            return Unit.INSTANCE;
        }
        synchronized (repository.lock) {
            // Completes any open request so its waiting refreshes return, then bumps
            // requestVersion so that request's number no longer matches. With request 4 open:
            // finishRequest(4) completes it, requestVersion becomes 5, and the refresh below opens
            // 6.
            repository.finishRequest(repository.requestVersion.get());
            repository.requestVersion.incrementAndGet();
            // Cache and store are both cleared under the lock, which startRequest also needs, so
            // no request can start between the two.
            repository.cache.clear();
            repository.store.clear();
            // The hooks only get invalidation here; if the refresh below commits a config that
            // differs, applyResponse schedules and warms with a further version.
            int v = repository.version.incrementAndGet();
            SettingsScheduler settings = repository.settingsScheduler;
            if (settings != null) {
                settings.invalidateCache(v);
            }
            PrefetchTarget target = repository.prefetchTarget;
            if (target != null) {
                target.evictAudience(v);
            }
        }
        // The ids are dropped from the frame before the final suspension in refresh.
        frame.L$0 = null;
        frame.L$1 = null;
        frame.label = 2;
        return repository.refresh(frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? IntrinsicsKt.getCOROUTINE_SUSPENDED() : Unit.INSTANCE;
    }
}
