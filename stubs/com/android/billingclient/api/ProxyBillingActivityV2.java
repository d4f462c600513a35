package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for Play billing's proxy activity: y is the receiver its launcher passed in the
 * "result_receiver" extra, told the outcome when the activity's result comes back.
 */
public class ProxyBillingActivityV2 extends Activity {
    public ResultReceiver y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        y = getIntent().getParcelableExtra("result_receiver");
    }
}
