// Stand-in for the Facebook SDK's login result (obfuscated name `login.h0`, not served here).
package com.facebook.login;

import com.facebook.u;

public class h0 {
    private final u accessToken;

    h0(u accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token granted. */
    public u a() {
        return accessToken;
    }
}
