// Stand-in for the Google API client: every client made is kept in allClients; it connects and
// disconnects.
package com.google.android.gms.common.api;

import java.util.HashSet;
import java.util.Set;

public abstract class GoogleApiClient {
    public static final Set<GoogleApiClient> allClients = new HashSet<GoogleApiClient>();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();
}
