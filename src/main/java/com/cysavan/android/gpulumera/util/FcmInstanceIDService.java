/*
 * Fetches the Firebase instance-ID token whenever it is refreshed and logs the refresh; the
 * returned token value is not kept.
 */
package com.cysavan.android.gpulumera.util;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elvaren.base.util.LogUtils.Logger;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Logger.e("Refreshed token");
    }
}
