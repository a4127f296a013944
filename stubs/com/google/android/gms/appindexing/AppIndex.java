// Stand-in for the Google app indexing API: its description, whose client needs no sign-in, and
// AppIndexApi, which has no service behind it and logs a reported view.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ClientCallbacks;
import com.google.android.gms.common.internal.ClientSettings;

public final class AppIndex {
    public static final Api API = new Api(new Api.AbstractClientBuilder() {
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ClientCallbacks connectionCallbacks, ClientCallbacks failedListener) {
            return new Api.Client() {
                public boolean requiresSignIn() {
                    return false;
                }
            };
        }
    }, "AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        public void start(GoogleApiClient client, Action action) {
            report(client, "start", action);
        }

        public void end(GoogleApiClient client, Action action) {
            report(client, "end", action);
        }
    };

    static void report(GoogleApiClient client, String what, Action action) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Log.d("AppIndexApi", what + " : " + action.webUrl + " / " + action.appUri);
    }
}
