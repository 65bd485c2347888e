// Stand-in for the Facebook SDK's graph request (not served here): the "me"
// request answers the asked fields from the account the access token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** The "me" request of the token's user. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Sets the parameters ("fields" is read). */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sets the HTTP method; the stand-in only reads. */
    public void setHttpMethod(HttpMethod method) {
    }

    /** Runs the request; the answer is posted to the main looper. */
    public void executeAsync() {
        // Answers at once from the token's user, with an empty GraphResponse, where the SDK sends
        // the request over the network and returns a GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer(), new GraphResponse()));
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

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject graphObject, GraphResponse response);
    }
}
