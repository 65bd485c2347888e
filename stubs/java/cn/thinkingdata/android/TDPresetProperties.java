// Stand-in for the ThinkingData SDK (not served here): the preset (device) properties of events.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDPresetProperties {
    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject toEventPresetProperties() {
        try {
            return new JSONObject(properties.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
