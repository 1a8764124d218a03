// Stand-in for Firebase JobDispatcher's job and its builder (push messaging, not rebuilt): the tag is
// unused here.
package com.firebase.jobdispatcher;

public class Job {
	final Class<? extends JobService> service;

	Job(Class<? extends JobService> service) {
		this.service = service;
	}

	public static class Builder {
		private Class<? extends JobService> service;

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			return this;
		}

		public Job build() {
			return new Job(service);
		}
	}
}
