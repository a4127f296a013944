// Stand-in for a Google API description: the builder of its client and the key the client goes under.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ClientCallbacks;
import com.google.android.gms.common.internal.ClientSettings;

public class Api {
    public final AbstractClientBuilder clientBuilder;
    public final Object clientKey;

    public Api(AbstractClientBuilder clientBuilder, Object clientKey) {
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ClientCallbacks connectionCallbacks, ClientCallbacks failedListener);
    }

    public interface Client {
        boolean requiresSignIn();
    }
}
