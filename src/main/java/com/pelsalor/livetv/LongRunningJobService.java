/*
 * Scheduled job that only writes a debug log line. onStartJob returns false to report the work as
 * already finished, and onStopJob returns false so a stopped job is not retried.
 */
package com.pelsalor.livetv;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LongRunningJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
