package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import billing.BillingTaskRunnable;

/**
 * Stand-in for the transport library's job service: a started job has nothing left to upload, so
 * it is handed to BillingTaskRunnable kind 3 to be reported finished.
 */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new BillingTaskRunnable(3, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
