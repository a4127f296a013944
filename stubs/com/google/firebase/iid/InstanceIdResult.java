// Stand-in for Firebase's instance-id result (a push service that can't be had here): the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
