// Stand-in for the Google sign-in API description and its client builder: the app only looks the API up
// among those it adds, so no sign-in client is ever built.
package com.google.android.gms.signin;

import com.google.android.gms.common.api.Api;

public final class SignIn {
    public static final Api.AbstractClientBuilder CLIENT_BUILDER = null;
    public static final Api API = new Api(CLIENT_BUILDER, "SignIn.API");
}
