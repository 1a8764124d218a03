// Stand-in for Firebase's instance id (push messaging, not rebuilt), under the short names that the app
// calls: a() is the instance, d() its token, made once per instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId a() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String d() {
		return token;
	}
}
