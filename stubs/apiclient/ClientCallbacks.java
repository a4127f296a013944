// Stand-in for the Google API client's per-API connection callbacks: no service behind it calls them.
package apiclient;

import api.Api;

public class ClientCallbacks {
    public ClientCallbacks(Api api, boolean optional) {
    }
}
