/*
 * Holds a result receiver as a plain Object; dispatch casts it to ResultCallback and hands the
 * value on.
 */
package billing;

import core.ResultCallback;

/** Holds a result's receiver: a ResultCallback, or another holder around one. */
public final class ResultCallbackHolder {
    public final Object target;

    public ResultCallbackHolder(Object target) {
        this.target = target;
    }

    public void dispatch(Object value) {
        ((ResultCallback) target).onReceived(value);
    }
}
