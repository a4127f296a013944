// Stand-in for the Google sign-in options.
package signin;

public class SignInOptions {
    public static final SignInOptions defaultOptions = new SignInOptions();
}
