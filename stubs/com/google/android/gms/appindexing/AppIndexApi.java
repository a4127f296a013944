// Stand-in for the Google app indexing API: a view of the app starts and ends.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
