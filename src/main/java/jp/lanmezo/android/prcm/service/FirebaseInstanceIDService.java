/*
 * When Firebase reports a refreshed instance ID token, fetches the new token and passes it with
 * the application context to PrcmFirebaseMessagingService.doRegistToServer.
 */
package jp.lanmezo.android.prcm.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        PrcmFirebaseMessagingService.doRegistToServer(this.getApplicationContext(), refreshedToken);
    }
}
