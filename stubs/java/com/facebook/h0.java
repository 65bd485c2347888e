// Stand-in for the Facebook SDK's graph request (obfuscated name `h0`, not served here): the "me"
// request answers the asked fields from the account the access token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class h0 {
    private final u accessToken;
    private final d_2 callback;
    private Bundle parameters = new Bundle();

    private h0(u accessToken, d_2 callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** The "me" request of the token's user. */
    public static h0 B(u accessToken, d_2 callback) {
        return new h0(accessToken, callback);
    }

    /** Sets the parameters ("fields" is read). */
    public void H(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sets the HTTP method; the stand-in only reads. */
    public void G(l0 method) {
    }

    /** Runs the request; the answer is posted to the main looper. */
    public void k() {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(answer(), new k0()));
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        JSONObject user = accessToken.user();
        String fields = parameters.getString("fields");
        if (fields == null) {
            return user;
        }
        JSONObject out = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (user.has(field.trim())) {
                    out.put(field.trim(), user.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return out;
    }

    public interface d_2 {
        void a(JSONObject graphObject, k0 response);
    }
}
