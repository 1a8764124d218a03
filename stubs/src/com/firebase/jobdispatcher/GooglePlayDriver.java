// Stand-in for Firebase JobDispatcher's Google Play driver (push messaging, not rebuilt).
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}
}
