// Stand-in for the builder of the Google sign-in client: the app adds no sign-in API, so it builds none.
package signin;

public class SignInClientBuilder {
}
