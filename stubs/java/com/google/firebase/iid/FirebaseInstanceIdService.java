// Stand-in for the Firebase push token service: starting it calls onTokenRefresh; no push runs here; see README.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when this install's push token changes.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token is refreshed; subclasses read the new token here.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls this here, unlike Firebase, which calls it only when the token
        // changes.
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
