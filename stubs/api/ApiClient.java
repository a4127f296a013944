// Stand-in for the Google API client: every client made is kept in allClients.
package api;

import java.util.HashSet;
import java.util.Set;

public abstract class ApiClient {
    public static final Set<ApiClient> allClients = new HashSet<ApiClient>();
}
