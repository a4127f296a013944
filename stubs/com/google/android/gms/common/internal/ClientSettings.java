// Stand-in for the Google API client settings: of what it is given, callers read the per-API settings.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.signin.SignInOptions;

import java.util.Map;
import java.util.Set;

public class ClientSettings {
    public final Map apiSettings;

    public ClientSettings(Account account, Set scopes, Map apiSettings, String packageName, String className, SignInOptions signInOptions) {
        this.apiSettings = apiSettings;
    }
}
