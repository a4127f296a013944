// Stand-in for the Google API client implementation: no service behind it; connect and disconnect
// only set whether it is connected.
package apiclient;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import availability.ApiAvailability;
import common.ClientSettings;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import signin.SignInClientBuilder;

public class ApiClientImpl extends ApiClient {
    public boolean connected;

    public ApiClientImpl(Context context, Lock lock, Looper looper, ClientSettings settings, ApiAvailability availability,
                         SignInClientBuilder signInClientBuilder, Map apiFlags, List connectionCallbacks, List failedListeners,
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

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}
