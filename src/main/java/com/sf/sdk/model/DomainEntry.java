/*
 * Holds one region's server addresses read from a JSON object and writes them back under the same
 * four keys, so toJson output can feed the constructor again.
 */
package com.sf.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainEntry {

    private String apiUrl;
    private String customerUrl;
    private String gameServerUrl;
    private String gameServerIp;

    /**
     * apiUrl and customerUrl are required and throw JSONException when absent; the two game server
     * fields are optional and never throw.
     */
    public DomainEntry(JSONObject json) throws JSONException {
        this.apiUrl = json.getString("apiUrl");
        this.customerUrl = json.getString("customerUrl");
        this.gameServerUrl = json.optString("gameServerUrl");
        this.gameServerIp = json.optString("gameServerIp");
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getGameServerUrl() {
        return gameServerUrl;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("apiUrl", this.apiUrl);
        object.put("customerUrl", this.customerUrl);
        object.put("gameServerUrl", this.gameServerUrl);
        object.put("gameServerIp", this.gameServerIp);
        return object;
    }
}
