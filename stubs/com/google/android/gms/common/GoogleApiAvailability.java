// Stand-in for the Google Play services availability checker.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
