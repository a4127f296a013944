// Stand-in for the Google app indexing API description: its client needs no sign-in.
package appindex;

import android.content.Context;
import android.os.Looper;

import api.Api;
import apiclient.ClientCallbacks;
import common.ClientSettings;

public final class AppIndexApis {
    public static final Api api = new Api(new Api.ClientBuilder() {
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ClientCallbacks connectionCallbacks, ClientCallbacks failedListener) {
            return new Api.Client() {
                public boolean requiresSignIn() {
                    return false;
                }
            };
        }
    }, "AppIndex.API");
}
