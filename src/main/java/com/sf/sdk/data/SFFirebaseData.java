/*
 * Holds Firebase Analytics identifiers, filled in stages through setters, and turns them into a
 * JSON string with toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of Firebase Analytics ids. sessionId and appInstanceId arrive later.
 */
public class SFFirebaseData {
    private String firebaseInstanceId;
    /**
     * Boxed, so an id not yet received stays null and is left out of the JSON instead of showing
     * as 0.
     */
    private Long sessionId;
    private String appInstanceId;

    public void setFirebaseInstanceId(String firebaseInstanceId) { this.firebaseInstanceId = firebaseInstanceId; }
    public void setSessionId(Long sessionId) { this.sessionId = sessionId; }
    public void setAppInstanceId(String appInstanceId) { this.appInstanceId = appInstanceId; }

    /**
     * Keys whose value is still null are dropped, so an early call yields only the ids known so
     * far.
     */
    public String toJson() {
        try {
            return new JSONObject().put("firebaseInstanceId", firebaseInstanceId).put("sessionId", sessionId)
                    .put("appInstanceId", appInstanceId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
