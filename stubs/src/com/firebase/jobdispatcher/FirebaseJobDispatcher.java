// Stand-in for Firebase JobDispatcher (push messaging, not rebuilt), under the short names that the app
// calls: a() gives a job builder, a(job) schedules the job, which here runs its service's onStartJob
// at once.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
	public FirebaseJobDispatcher(GooglePlayDriver driver) {
	}

	public Job.Builder a() {
		return new Job.Builder();
	}

	public void a(Job job) {
		try {
			job.service.newInstance().onStartJob(new JobParameters());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot run " + job.service, e);
		}
	}
}
