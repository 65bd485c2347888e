// Stand-in for the Facebook SDK's access token (not served here). It also holds
// what the graph answers for its user. The current token is kept in memory until logout.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static volatile AccessToken current;
    private final String token;
    private final JSONObject user;

    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    /** Sets the current token (null on logout). */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Whether the current token is active. */
    public static boolean isCurrentAccessTokenActive() {
        // Any token that is set counts as active here, with no expiry check, while the Facebook
        // SDK also requires the token to be unexpired.
        return current != null;
    }

    /** Whether data access is active for the current token. */
    public static boolean isDataAccessActive() {
        return current != null;
    }

    /** The user id. */
    public String getUserId() {
        return user.optString("id");
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    JSONObject user() {
        return user;
    }
}
