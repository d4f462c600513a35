package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Play billing's internal helper (shrunk name): e reads the billing response code
 * from a result intent (6, ERROR, when there is none); h logs a warning.
 */
public final class w {
    public static final class Result {
        public final int a;

        Result(int a) {
            this.a = a;
        }
    }

    public static Result e(Intent intent, String tag) {
        if (intent == null) {
            h(tag, "No result intent; reporting an error.");
            return new Result(6);
        }
        return new Result(intent.getIntExtra("RESPONSE_CODE", 6));
    }

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
