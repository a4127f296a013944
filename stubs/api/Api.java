// Stand-in for a Google API description: the builder of its client and the key the client goes under.
package api;

import android.content.Context;
import android.os.Looper;

import apiclient.ClientCallbacks;
import common.ClientSettings;

public class Api {
    public final ClientBuilder clientBuilder;
    public final Object clientKey;

    public Api(ClientBuilder clientBuilder, Object clientKey) {
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public interface ClientBuilder {
        Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ClientCallbacks connectionCallbacks, ClientCallbacks failedListener);
    }

    public interface Client {
        boolean requiresSignIn();
    }
}
