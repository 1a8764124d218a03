// Stand-in for Firebase JobDispatcher (push messaging, not rebuilt): a scheduled job runs its service's
// onStartJob at once.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
	public FirebaseJobDispatcher(GooglePlayDriver driver) {
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public void schedule(Job job) {
		try {
			job.service.newInstance().onStartJob(new JobParameters());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot run " + job.service, e);
		}
	}
}
