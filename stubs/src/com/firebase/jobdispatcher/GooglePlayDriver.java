// Stand-in for Firebase JobDispatcher's Google Play driver (push messaging, not rebuilt).
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
	public GooglePlayDriver(Context context) {
	}
}
