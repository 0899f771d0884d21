// Stand-in for Firebase Cloud Messaging's service, which needs Google Play services and Google's
// servers. A push is delivered as an Intent whose extras are the message's data ("from" names the
// sender); it reaches onMessageReceived. A start with no message only keeps the service running.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!"from".equals(key)) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
