// Stand-in for the Firebase instance-id service (a push service that can't be had here): it makes
// this device's push token once per run. The task is the real Google task library's, so its
// listeners run later on the main thread, as the real service answers asynchronously. Called
// members only.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    // the sender id (the project number) of the app's Firebase id
    private static final String SENDER_ID = "480012345678";

    private final String token;

    private FirebaseInstanceId() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        token = "d" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) + ":APA91b" + SENDER_ID;
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
