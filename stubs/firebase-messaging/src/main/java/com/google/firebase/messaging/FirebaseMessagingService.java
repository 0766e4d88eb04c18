// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry
// here): the base class of the app's push service, with only the members the app uses. It
// delivers nothing by itself; a run or a test hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with each push message that reaches the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
