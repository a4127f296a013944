// Stand-in for the Firebase instance-id service (a push service that can't be had here): it makes
// this device's push token once, keeps it in the app's preferences and hands it to the listener
// later on the main thread, as the real service answers asynchronously. Called members only.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Base64;

import instanceid.TokenResult;
import tasks.SuccessListener;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    // the app's Firebase id, from which the sender id is read
    public final String b = "1:480012345678:android:drabetia";

    public static FirebaseInstanceId a() {
        return instance;
    }

    public Task b(String senderId) {
        return new Task(senderId);
    }

    public static final class Task {
        public final String senderId;

        Task(String senderId) {
            this.senderId = senderId;
        }

        public Task d(Activity activity, final SuccessListener listener) {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("firebase_iid", Activity.MODE_PRIVATE);
            String token = prefs.getString(senderId, null);
            if (token == null) {
                byte[] bytes = new byte[24];
                new SecureRandom().nextBytes(bytes);
                token = "d" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) + ":APA91b" + senderId;
                prefs.edit().putString(senderId, token).commit();
            }
            final TokenResult result = new TokenResult(token);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }
    }
}
