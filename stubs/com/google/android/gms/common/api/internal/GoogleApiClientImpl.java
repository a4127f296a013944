// Stand-in for the Google API client implementation: no service behind it; connect and disconnect
// only set whether it is connected.
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class GoogleApiClientImpl extends GoogleApiClient {
    private boolean connected;

    public GoogleApiClientImpl(Context context, Lock lock, Looper looper, ClientSettings settings, GoogleApiAvailability availability,
                               Api.AbstractClientBuilder signInClientBuilder, Map apiFlags, List connectionCallbacks, List failedListeners,
                               Map clients, int clientId, int signInMode, List callbacks) {
    }

    // 0: no client needs sign-in; 1: one does (2 when sign-in may be skipped).
    public static int computeSignInMode(Collection clients, boolean optional) {
        for (Object client : clients) {
            if (((Api.Client) client).requiresSignIn()) {
                return optional ? 2 : 1;
            }
        }
        return 0;
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
