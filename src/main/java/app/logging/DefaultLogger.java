/*
 * Forwards each level to the matching android.util.Log call with the caller's tag. error is the
 * exception: its signature has no tag parameter, so it always logs under TAG and passes the
 * throwable along.
 */
package app.logging;

import android.util.Log;

import app.tasks.Logger;

/**
 * The default handler: writes each message to android.util.Log.
 */
public final class DefaultLogger implements Logger {
    static final String TAG = "[Purchases]";

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
