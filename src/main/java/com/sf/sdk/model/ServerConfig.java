/*
 * Describes a server entry, its per-region DomainEntry map and the game server address lists
 * derived from them, and converts to and from JSON. setDomains rebuilds domainUrls from the
 * entries' game server urls. It may also replace gameServerIps with the comma-separated token from
 * SdkConfig. getCurrentDomain picks the entry for currentId, falling back to id and then to the
 * first region, and records the choice in currentId.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sf.sdk.init.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回的区服信息
 */
public class ServerConfig {
    private String id;
    private String url;
    private String currentId;
    private Map<String, DomainEntry> domains;
    // 游戏服的ip列表
    private List<String> gameServerIps;
    // 游戏服的域名列表
    private List<String> domainUrls;

    public ServerConfig(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * id and url are required and throw when absent. Regions keep the order in which the JSON
     * iterator yields them. setDomains runs before the ip array is read, so a non-empty
     * gameServerIps in the JSON replaces any list taken from the token.
     */
    public ServerConfig(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.url = json.getString("url");
        this.currentId = json.optString("currentId");

        JSONObject domains = json.optJSONObject("domains");
        if (null != domains && domains.length() > 0) {
            Map<String, DomainEntry> map = new LinkedHashMap<String, DomainEntry>();
            Iterator<String> iter = domains.keys();
            while (iter.hasNext()) {
                String region = iter.next();
                map.put(region, new DomainEntry(domains.getJSONObject(region)));
            }
            setDomains(map);
        }

        JSONArray ips = json.optJSONArray("gameServerIps");
        if (null != ips && ips.length() > 0) {
            this.gameServerIps = new ArrayList<>(ips.length());
            // Blank entries are skipped, so a, empty, b gives [a, b].
            for (int i = 0; i < ips.length(); i++) {
                String ip = ips.optString(i);
                if (!TextUtils.isEmpty(ip)) {
                    gameServerIps.add(ip);
                }
            }
        }
    }

    /**
     * Requires a non-empty domains map, as hasDomains reports. Example: id 1, currentId empty,
     * regions 2 and 3. There is no entry for 1, so region 2 is returned and currentId becomes 2.
     */
    public DomainEntry getCurrentDomain() {
        String reg = TextUtils.isEmpty(currentId) ? id : currentId;
        DomainEntry entry = domains.get(reg);
        // 找不到对应的域名时，退回到第一个
        if (null == entry) {
            ArrayList<String> list = new ArrayList<>(domains.keySet());
            reg = list.get(0);
            entry = domains.get(reg);
        }

        this.currentId = reg;
        return entry;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setDomains(Map<String, DomainEntry> domains) {
        this.domains = domains;
        if (null != domains && !domains.isEmpty()) {
            domainUrls = new ArrayList<>();
            for (DomainEntry entry : domains.values()) {
                if (!TextUtils.isEmpty(entry.getGameServerUrl())) {
                    domainUrls.add(entry.getGameServerUrl());
                }
            }
        }

        // A token such as a,b becomes the list [a, b]; an empty token leaves the existing
        // gameServerIps as it is.
        String gameServerToken = SdkConfig.getInstance().getToken();
        if (!TextUtils.isEmpty(gameServerToken)) {
            gameServerIps = new ArrayList<>(Arrays.asList(gameServerToken.split(",")));
        }
    }

    public Map<String, DomainEntry> getDomains() {
        return domains;
    }

    public List<String> getGameServerIps() {
        return gameServerIps;
    }

    public List<String> getDomainUrls() {
        return domainUrls;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasDomains() {
        return null != domains && !domains.isEmpty();
    }

    /**
     * domainUrls is not written, because the JSON constructor rebuilds it through setDomains.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("url", this.url);
        object.put("currentId", this.currentId);

        if (null != this.domains && !this.domains.isEmpty()) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, DomainEntry> entry : domains.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
            object.put("domains", json);
        }

        if (null != this.gameServerIps && !this.gameServerIps.isEmpty()) {
            object.put("gameServerIps"
                    , new JSONArray(this.gameServerIps));
        }
        return object;
    }
}
