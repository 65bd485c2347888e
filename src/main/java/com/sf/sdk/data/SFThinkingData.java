/*
 * Holds values taken from the ThinkingData SDK after its init: version and id strings plus two
 * property objects. toJson turns them into one JSON string.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the ThinkingData SDK after init.
 */
public class SFThinkingData {
    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    /**
     * Held by reference, so toJson nests these objects as they are when it runs.
     */
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setDistinctId(String distinctId) { this.distinctId = distinctId; }
    public void setSuperProperties(JSONObject superProperties) { this.superProperties = superProperties; }
    public void setPresetProperties(JSONObject presetProperties) { this.presetProperties = presetProperties; }

    /**
     * Property objects are nested as JSON objects, not strings, and null fields are left out.
     */
    public String toJson() {
        try {
            return new JSONObject().put("sdkVersion", sdkVersion).put("deviceId", deviceId).put("distinctId", distinctId)
                    .put("superProperties", superProperties).put("presetProperties", presetProperties).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
