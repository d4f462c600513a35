package app.prefetch;

import fetch.FetchRequest;

import java.io.Serializable;

public final class FetchContinuation extends v3.c {
    public ConfigRepository L$0;
    public Serializable L$1;
    public FetchRequest L$2;
    public C3.n_2 L$3;
    public int label;
    public Object result;

    public FetchContinuation(t3.c continuation) {
        super(continuation);
    }

    @Override
    public final Object l(Object obj) {
        this.result = obj;
        // Stores the resumed value, sets label's sign bit, then re-enters fetch with this frame
        // and null arguments.
        this.label |= Integer.MIN_VALUE;
        return ConfigFetcher.fetch(null, null, null, this);
    }
}
