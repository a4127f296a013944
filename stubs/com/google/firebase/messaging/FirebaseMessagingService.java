// Stand-in for Firebase messaging's service (a push service that can't be had here): Android hands it
// an intent; a message (action com.google.firebase.MESSAGING_EVENT, the data as extras) goes to
// f(v2.b_2), a new token (action com.google.firebase.messaging.NEW_TOKEN, extra "token") to g(String).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import v2.b_2;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            f(new b_2(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            g(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void f(b_2 message) {
    }

    public void g(String token) {
    }
}
