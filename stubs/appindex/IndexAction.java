// Stand-in for a Google app indexing action: the web address and the app address of a view.
package appindex;

import android.net.Uri;

public class IndexAction {
    public final Uri webUrl;
    public final Uri appUri;

    public IndexAction(Uri webUrl, Uri appUri) {
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static IndexAction create(Uri webUrl, Uri appUri) {
        return new IndexAction(webUrl, appUri);
    }
}
