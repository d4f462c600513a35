/*
 * Suspension state for the static ConfigFetcher.fetch, kept in slots L$0 to L$3 plus label and
 * result. Resuming records the result, sets the sign bit of label and calls fetch again with this
 * object as its only non-null argument.
 */
package app.prefetch;

import fetch.FetchRequest;

import java.io.Serializable;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ConfigRepository L$0;
    public Serializable L$1;
    public FetchRequest L$2;
    public kotlin.jvm.internal.Ref.ObjectRef L$3;
    public int label;
    public Object result;

    public FetchContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ConfigFetcher.fetch(null, null, null, this);
    }
}
