// Stand-in for Firebase JobDispatcher's job parameters (push messaging, not rebuilt).
package com.firebase.jobdispatcher;

public class JobParameters {
	final String tag;

	JobParameters(String tag) {
		this.tag = tag;
	}
}
