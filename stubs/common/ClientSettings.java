// Stand-in for the Google API client settings: of what it is given, callers read the per-API settings.
package common;

import android.accounts.Account;

import java.util.Map;
import java.util.Set;

import signin.SignInOptions;

public class ClientSettings {
    public final Map apiSettings;

    public ClientSettings(Account account, Set scopes, Map apiSettings, String packageName, String className, SignInOptions signInOptions) {
        this.apiSettings = apiSettings;
    }
}
