/*
 * Picks the server configuration and the API domain the SDK talks to, in two stages.
 * loadDomainConfig first replays a Base64-encoded config saved in preferences. It then requests
 * the domain map from each default config URL in the resource config, without waiting between
 * requests. The first reply with domains is installed in SdkConfig, handed to the callback, saved
 * and reported. startRouting then probes every domain of the installed config, and the first one
 * that answers becomes the current domain. Static counters and flags, updated inside synchronized
 * result handlers, decide which reply wins and when the final failure is reported.
 */
package com.sf.sdk.domain;

import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.DomainApi;
import com.sf.sdk.callback.Consumer2;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.model.DomainEntry;
import com.sf.sdk.model.ServerConfig;
import com.sf.sdk.util2.Base64Util;
import com.sf.sdk.util2.NetworkUtil;
import com.sf.sdk.util2.PingUtil;
import com.sf.sdk.util2.PrefsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainRouter {
    /**
     * Set by the first successful probe in the current startRouting pass. Later probe results are
     * only counted.
     */
    private static volatile boolean routeFound = false;
    private static volatile boolean routed = false;

    /**
     * finishedCount counts probe replies in this pass and totalCount is the number of domains
     * probed. When they are equal, the reply is the last one.
     */
    private static volatile int finishedCount = 0;
    private static volatile int totalCount = 0;
    /**
     * Set when default domains start loading and cleared when a config with domains is accepted
     * or every config has failed.
     */
    private static volatile boolean fetching = false;
    /**
     * expectedCount is the number of default config entries and responseCount the replies
     * received. When they match without a winner, the fetch is reported as failed.
     */
    private static volatile int expectedCount = 0;
    private static volatile int responseCount = 0;

    /**
     * Replaced on every loadDomainConfig call, before the network and fetching checks.
     * refreshIfNeeded passes null, so its results no longer reach an earlier callback.
     */
    private static volatile Consumer2<ServerConfig> domainCallback;

    public static void loadDomainConfig(Consumer2<ServerConfig> cb) {
        domainCallback = cb;
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        // A fetch already in flight keeps running. This call has only swapped the callback.
        if (fetching) {
            return;
        }

        SdkManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1. Callback with last saved config first.
                    ServerConfig config = loadSavedConfig();
                    // A saved config without domains is skipped, but the defaults are still
                    // fetched below.
                    if (config != null && config.hasDomains() && domainCallback != null) {
                        // The config is installed before the callback runs, so the callback sees
                        // the saved config as current.
                        SdkConfig.getInstance().setServerConfig(config);
                        domainCallback.accept(config);
                    }

                    // 2. Resolve routes for every configured domain.
                    loadDefaultDomains();
                } catch (Exception e) {
                    // A JSONException from the resource config lands here. fetching is set only
                    // after that JSON parses, so a bad config leaves fetching false and a later
                    // call can try again.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A route counts as working once checkDomainRoute reaches onSuccess. The reply body is not
     * inspected.
     */
    private static void probeDomain(final String id, final DomainEntry domain) {
        DomainApi.checkDomainRoute(domain.getApiUrl(), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                onRouteResult(id, domain, true);
            }

            @Override
            public void onFailed(int code, String message) {
                onRouteResult(id, domain, false);
            }
        });
    }

    private static void reportDomainConfig(String id, String url, boolean success) {
        Map<String, Object> data = new HashMap<>();
        data.put("success", success);
        if (success) {
            data.put("domain_id", id);
            data.put("http_url", url);
            AnalyticsManager.getInstance().trackEventForApp("domain_config", data, null);
        } else {
            AnalyticsManager.getInstance().trackEventForApp("domain_config_failed", data, null);
        }
    }

    /**
     * The first config with domains wins and sets routed; every later reply is only counted. For
     * example, with defaults A, B and C where A fails and B and C succeed, B is installed, saved
     * and reported, and C changes nothing.
     */
    private static synchronized void onDomainResult(ServerConfig config) {
        responseCount++;
        if (routed) {
            return;
        }
        if (config != null && config.hasDomains()) {
            SdkConfig.getInstance().setServerConfig(config);
            routed = true;
            fetching = false;
            if (domainCallback != null) {
                domainCallback.accept(config);
            }
            saveDomainConfig(config);
            reportDomainConfig(config.getId(), config.getUrl(), true);
        }

        // Reached only by the reply that completes the count when none had domains. The failure
        // event carries only success=false, because reportDomainConfig drops id and url on that
        // branch.
        if (!routed && config != null && responseCount == expectedCount) {
            fetching = false;
            reportDomainConfig(config.getId(), config.getUrl(), false);
        }
    }

    /**
     * Example with two domains: the first probe fails (finishedCount 1) and the second succeeds,
     * so routeFound is set and that domain becomes current. Had both failed, the second reply
     * would see finishedCount 2 equal to totalCount and report failure.
     */
    private static synchronized void onRouteResult(String id, DomainEntry domain, boolean success) {
        finishedCount++;
        if (routeFound) {
            return;
        }
        if (success) {
            routeFound = true;

            // Save current domain id.
            ServerConfig config = SdkConfig.getInstance().getServerConfig();
            if (config != null) {
                config.setCurrentId(id);
            }

            SdkConfig.getInstance().setCurrentDomain(domain);
            reportRoute(id, domain.getApiUrl(), true);
        }

        if (!routeFound && finishedCount == totalCount) {
            reportRoute(id, domain.getApiUrl(), false);
        }
    }

    private static void reportRoute(final String id, final String url, boolean success) {
        Map<String, Object> data = new HashMap<>();
        data.put("success", success);
        if (success) {
            data.put("domain_id", id);
            data.put("http_url", url);
            AnalyticsManager.getInstance().trackEventForApp("domain_route", data, null);
            // Only a successful route is pinged. The ping runs on the executor, so the
            // synchronized handler is not held during the network call.
            SdkManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PingUtil.pingUrl(url);
                }
            });
        } else {
            AnalyticsManager.getInstance().trackEventForApp("domain_route_failed", data, null);
        }
    }

    private static void resolveRoutes(final ServerConfig config) {
        DomainApi.fetchDomains(config.getUrl(), new DataCallback<Map<String, DomainEntry>>() {
            @Override
            public void onSuccess(Map<String, DomainEntry> domains) {
                config.setDomains(domains);

                onDomainResult(config);
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the config is passed on without its domains being set, so
                // onDomainResult only counts it.
                onDomainResult(config);
            }
        });
    }

    public static void refreshIfNeeded() {
        // Starts a new load only when no fetch is running and no fetched config has been accepted.
        // A replayed saved config alone does not set routed.
        if (!fetching && !routed) {
            loadDomainConfig(null);
        }
    }

    private static void saveDomainConfig(ServerConfig config) {
        try {
            String data = config.toJson().toString();
            // Stored as Base64 of the JSON text under sf.domain.config, and loadSavedConfig
            // reverses the two steps.
            PrefsUtil.putString("sf.domain.config", Base64Util.encode(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isRouted() {
        return routed;
    }

    private static ServerConfig loadSavedConfig() {
        ServerConfig config = null;
        try {
            String buffer = PrefsUtil.getStringOrEmpty("sf.domain.config");
            // Nothing saved, or a value that decodes to empty, means there is no saved config.
            if (TextUtils.isEmpty(buffer)) {
                return null;
            }
            buffer = Base64Util.decode(buffer);
            if (TextUtils.isEmpty(buffer)) {
                return null;
            }
            JSONObject configJson = new JSONObject(buffer);
            config = new ServerConfig(configJson);
        } catch (JSONException e) {
            // Malformed JSON leaves config null, which the caller treats the same as nothing
            // saved.
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Does nothing until a server config with domains has been installed, for example by
     * loadDomainConfig. Each call resets the pass counters and probes all domains without waiting
     * for replies.
     */
    public static void startRouting() {

        ServerConfig config = SdkConfig.getInstance().getServerConfig();
        if (config == null || !config.hasDomains()) {
            return;
        }
        Map<String, DomainEntry> domains = config.getDomains();

        finishedCount = 0;
        totalCount = domains.size();
        routeFound = false;

        for (Map.Entry<String, DomainEntry> entry : domains.entrySet()) {
            probeDomain(entry.getKey(), entry.getValue());
        }
    }

    private static void loadDefaultDomains() throws JSONException {
        String buffer = SdkConfig.getInstance().getResourceConfig().getDomainConfig();
        JSONObject configs = new JSONObject(buffer);
        // Resetting the counters and routed before the loop makes each load a fresh race.
        responseCount = 0;
        expectedCount = configs.length();
        routed = false;
        fetching = true;

        Iterator<String> iterator = configs.keys();
        // The loop stops issuing requests if a reply has already set routed while it runs.
        while (iterator.hasNext() && !routed) {
            String id = iterator.next();
            String url = configs.getString(id);
            ServerConfig config = new ServerConfig(id, url);
            resolveRoutes(config);
        }
    }
}
