// Stand-in for Firebase messaging's entry point (a push service that can't be had here):
// a() gives the instance, b() turns on automatic initialisation. Called members only.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public boolean autoInitEnabled;

    public static FirebaseMessaging a() {
        return instance;
    }

    public void b() {
        autoInitEnabled = true;
    }
}
