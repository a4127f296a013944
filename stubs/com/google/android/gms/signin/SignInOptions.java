// Stand-in for the Google sign-in options.
package com.google.android.gms.signin;

public class SignInOptions {
    public static final SignInOptions DEFAULT = new SignInOptions();
}
