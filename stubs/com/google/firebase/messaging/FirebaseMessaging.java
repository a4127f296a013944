// Stand-in for Firebase messaging's entry point (a push service that can't be had here):
// getInstance() gives the instance, setAutoInitEnabled turns automatic initialisation on or off.
// Called members only.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
