// Stand-in for the Facebook SDK's access token (obfuscated name `u`, not served here). It also holds
// what the graph answers for its user. The current token is kept in memory until logout.
package com.facebook;

import org.json.JSONObject;

public class u {
    private static volatile u current;
    private final String token;
    private final JSONObject user;

    public u(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    /** Sets the current token (null on logout). */
    public static void setCurrent(u accessToken) {
        current = accessToken;
    }

    /** The current token, or null. */
    public static u d() {
        return current;
    }

    /** Whether the current token is active. */
    public static boolean o() {
        return current != null;
    }

    /** Whether data access is active for the current token. */
    public static boolean p() {
        return current != null;
    }

    /** The user id. */
    public String n() {
        return user.optString("id");
    }

    /** The token string. */
    public String m() {
        return token;
    }

    JSONObject user() {
        return user;
    }
}
