// Stand-in for Firebase's instance-id result (a push service that can't be had here): the token.
package instanceid;

public final class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
