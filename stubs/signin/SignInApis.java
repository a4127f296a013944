// Stand-in for the Google sign-in API description and its client builder: the app only looks the API up
// among those it adds, so it has no client to build.
package signin;

import api.Api;

public final class SignInApis {
    public static final SignInClientBuilder clientBuilder = new SignInClientBuilder();
    public static final Api api = new Api(null, "SignIn.API");
}
