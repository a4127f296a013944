// Stand-in for the Google API client's per-API connection callbacks: no service behind it calls them.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;

public class ClientCallbacks {
    public ClientCallbacks(Api api, boolean optional) {
    }
}
