/*
 * Collects AppsFlyer identifiers through setters and turns them into a compact JSON string with
 * toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of AppsFlyer ids. toJson() is sent as an event value, so its text must never contain "object".
 */
public class SFAppsFlyerData {
    private String sdkVersion;
    private String appsFlyerUID;
    private String attributionId;
    private String outOfStore;

    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setAppsFlyerUID(String appsFlyerUID) { this.appsFlyerUID = appsFlyerUID; }
    public void setAttributionId(String attributionId) { this.attributionId = attributionId; }
    public void setOutOfStore(String outOfStore) { this.outOfStore = outOfStore; }

    /**
     * Builds a fresh JSONObject on each call; putting a null value removes the key, so an unset
     * field is left out of the text instead of appearing as null.
     */
    public String toJson() {
        try {
            return new JSONObject().put("sdkVersion", sdkVersion).put("appsFlyerUID", appsFlyerUID)
                    .put("attributionId", attributionId).put("outOfStore", outOfStore).toString();
        } catch (JSONException e) {
            // put only throws for a non-finite number, which no String field can hold, so this
            // empty object is not reached in practice.
            return "{}";
        }
    }
}
