// Stand-in for a Google app indexing action: the web address and the app address of a view.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public final Uri webUrl;
    public final Uri appUri;

    public Action(Uri webUrl, Uri appUri) {
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action create(Uri webUrl, Uri appUri) {
        return new Action(webUrl, appUri);
    }
}
