// Stand-in for the Google app indexing API: no service behind it; a reported action is logged.
package appindexapi;

import android.util.Log;

import apiclient.ApiClientImpl;
import appindex.IndexAction;

public final class AppIndexApiImpl {
    // type 1: the view starts, 2: it ends
    public static void reportAction(ApiClientImpl client, IndexAction action, int type) {
        if (!client.connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Log.d("AppIndexApiImpl", "reportAction " + type + " : " + action.webUrl + " / " + action.appUri);
    }
}
