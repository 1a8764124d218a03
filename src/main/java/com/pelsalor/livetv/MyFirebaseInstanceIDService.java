/*
 * When Firebase issues a new instance ID token, logs it and registers it with the app's server
 * through Tools.registerFcmClient, sending the SDK version and device model with it.
 */
package com.pelsalor.livetv;

import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelsalor.livetv.util.Tools;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        new Tools(this).registerFcmClient("YOUR_GCM_SENDER_ID", token, Build.VERSION.SDK, Build.MODEL, "");
    }
}
