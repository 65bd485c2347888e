// Stand-in for the Facebook SDK's login result (not served here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token granted. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
