/*
 * Runs a suspending fetch as a resumable frame: label records the step reached, and the L$ slots
 * keep the arguments and the committed snapshot across suspensions. Step one reads the committed
 * snapshot. Step two refreshes when that snapshot is missing or stale. Step three waits for the
 * topic's pending blobs. The result is that wait's non-null result, otherwise the snapshot read in
 * step one.
 */
package app.prefetch;

import fetch.FetchRequest;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;

public final class ConfigFetcher {
    private ConfigFetcher() {}

    /**
     * The committed snapshot of the topic, refreshed first when nothing is committed or the last
     * refresh is stale, once its pending blobs are downloaded.
     */
    public static Object fetch(ConfigRepository repository, FetchState key, FetchRequest request, Continuation<? super CommittedSnapshot> completion) {
        FetchContinuation frame;
        // A frame of this type with the top bit of label set is this call being resumed, and
        // clearing the bit restores its step; otherwise a new frame wraps the caller's
        // continuation.
        if (completion instanceof FetchContinuation && (((FetchContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (FetchContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FetchContinuation(completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                frame.L$0 = repository;
                frame.L$1 = key;
                frame.L$2 = request;
                // The Ref gives later steps a slot for the snapshot read in step one, so it is
                // still there after a refresh suspends.
                frame.L$3 = new Ref.ObjectRef();
                frame.label = 1;
                result = repository.awaitCommitted(key, frame);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
            case 2:
                ResultKt.throwOnFailure(frame.result);
                result = frame.result;
                break;
            case 3:
                ResultKt.throwOnFailure(frame.result);
                return frame.result != null ? frame.result : frame.L$3.element;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        repository = frame.L$0;
        if (frame.label == 1) {
            frame.L$3.element = result;
            // A null snapshot, or a request that finds lastRefresh stale, takes step two. Resuming
            // from step two skips this block and goes straight to the wait.
            if (result == null || frame.L$2.isStale(repository.lastRefresh)) {
                frame.label = 2;
                if (repository.refresh(frame) == suspended) {
                    return suspended;
                }
            }
        }
        frame.label = 3;
        result = CommittedPrefetchWaitKt.committedPrefetchWait(repository, (FetchState) frame.L$1, frame);
        if (result == suspended) {
            return suspended;
        }
        return result != null ? result : frame.L$3.element;
    }
}
