// Stand-in for Firebase JobDispatcher's job and its builder, under the short names that the app calls:
// a(Class) sets the service, a(String) the tag (unused here), j() builds the job.
package com.firebase.jobdispatcher;

public class Job {
	final Class<? extends JobService> service;

	Job(Class<? extends JobService> service) {
		this.service = service;
	}

	public static class Builder {
		private Class<? extends JobService> service;

		public Builder a(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder a(String tag) {
			return this;
		}

		public Job j() {
			return new Job(service);
		}
	}
}
