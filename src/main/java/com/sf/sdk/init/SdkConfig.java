/*
 * Holds one process-wide set of SDK settings: the app id, key and orientation copied from the init
 * parameters, the remote app config, the server config with its current domain, a token, and data
 * objects for analytics integrations. Most read methods derive login, pay and protocol switches or
 * URLs from the remote config. Until setRemoteConfig has stored one, they fall back to false, an
 * empty string, 0 or null. The resource config is built lazily from the application stored by
 * SdkBootstrap.init, so that call has to run first.
 */
package com.sf.sdk.init;

import com.sf.sdk.config.AppConfig;
import com.sf.sdk.config.ResourceConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.model.DomainEntry;
import com.sf.sdk.model.ServerConfig;

public class SdkConfig {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller reads and
     * writes the same settings.
     */
    private static SdkConfig instance;
    private SdkConfig() {}
    private String appId;
    private String appKey;
    private int orientation;

    private String token;
    /**
     * Stays null until setRemoteConfig is called. Each getter that reads it checks for null first,
     * except getRemoteConfig, which returns it as it is.
     */
    private AppConfig remoteConfig;

    private DomainEntry currentDomain;

    /**
     * Built on first use by getResourceConfig and kept for every later call.
     */
    private ResourceConfig resourceConfig;

    private SFAppsFlyerData appsFlyerData;

    private ServerConfig serverConfig;

    private SFFirebaseData firebaseData;

    private SFThinkingData thinkingData;

    public AppConfig.VersionInfo getVersionInfo () {

        if (remoteConfig == null) {
            return null;
        }
        return remoteConfig.getVersionInfo();
    }

    /**
     * A state of 1 means on. A value of 0, any other value, or a missing config counts as off; the
     * pay and protocol checks below follow the same rule.
     */
    public boolean isEmailEnabled () {

        if (remoteConfig == null) {
            return false;
        }
        return remoteConfig.getEmailLoginState() == 1;
    }

    /**
     * Returns false until every check in hasValidPlatforms passes, so contains is never called on
     * a null or empty list.
     */
    public boolean isFacebookLoginEnabled () {

        if (!hasValidPlatforms()) {
            return false;
        }
        return remoteConfig.getSocialLoginTypes().contains(String.valueOf(4));
    }

    public boolean isGoogleLoginEnabled () {

        if (!hasValidPlatforms()) {
            return false;
        }
        return remoteConfig.getSocialLoginTypes().contains(String.valueOf(3));
    }

    public boolean isLoginEnabled () {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return false;
        }

        // Login needs email or social login switched on before the login state is consulted. For
        // example, email 0, social 1 and login 1 give true, while email 0 and social 0 give false
        // whatever the login state is.
        if (remoteConfig.getEmailLoginState() != 1
            && remoteConfig.getSocialLoginState() != 1) {
            Logger2.info("SFSDK", "email login and social login both closed. login will be closed");
            return false;
        }

        return remoteConfig.getLoginState() == 1;
    }

    public boolean isSilentLoginMode () {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return false;
        }
        // Only a login mode of 0 counts as silent; every other mode gives false.
        return remoteConfig.getLoginMode() == 0;
    }

    public boolean isPayEnabled () {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return false;
        }
        return remoteConfig.getPayState() == 1;
    }

    public boolean isProtocolEnabled () {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return false;
        }
        return remoteConfig.getProtocolState() == 1;
    }

    /**
     * Social platforms count as enabled only if the type list is non-null and non-empty and social
     * login state is 1. The isVisitor/Google/FacebookLoginEnabled checks then look for the strings
     * "1", "3" and "4" in that list.
     */
    public boolean hasValidPlatforms () {

        return remoteConfig != null
            && remoteConfig.getSocialLoginTypes() != null
            && !remoteConfig.getSocialLoginTypes().isEmpty()
            && remoteConfig.getSocialLoginState() == 1;
    }

    public boolean isVisitorLoginEnabled () {

        if (!hasValidPlatforms()) {
            return false;
        }
        return remoteConfig.getSocialLoginTypes().contains(String.valueOf(1));
    }

    public String getAppId() {
        return appId;
    }

    public void setAppsFlyerData (SFAppsFlyerData data) {
        appsFlyerData = data;
    }

    public void setFirebaseData(SFFirebaseData firebaseData) {
        this.firebaseData = firebaseData;
    }

    /**
     * Overwrites all three values on each call. A null params object throws before any of them
     * changes.
     */
    public void applyInitParams(SFInitParams initParams) {
        this.appId = initParams.getAppID();
        this.appKey = initParams.getAppKey();
        this.orientation = initParams.getOrientation();
    }

    public void setThinkingData(SFThinkingData thinkingData) {
        this.thinkingData = thinkingData;
    }

    public void setRemoteConfig(AppConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void setCurrentDomain (DomainEntry currentDomain) {
        this.currentDomain = currentDomain;
    }

    /**
     * The current domain is replaced with the config's current domain before the config itself
     * is stored. A null config throws before either field changes.
     */
    public void setServerConfig(ServerConfig config) {
        setCurrentDomain(config.getCurrentDomain());
        this.serverConfig = config;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns 0 before remote config arrives, otherwise its channel id.
     */
    public Integer getChannelId() {
        // The boxed 0 fallback lets callers unbox the result even before the remote config is
        // loaded.
        if (remoteConfig == null) {
            return 0;
        }
        return remoteConfig.getChannelId();
    }

    public AppConfig.SocialLinks getSocialLinks() {
        if (remoteConfig == null) {
            return null;
        }
        return remoteConfig.getSocialLinks();
    }

    public AppConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * While the config is missing, this returns an empty string rather than null. The other URL
     * getters in this class do the same.
     */
    public String getCustomerServiceBaseUrl() {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return "";
        }
        return remoteConfig.getCustomerServiceBaseUrl();
    }

    public String getCustomerServiceJumpUrl() {

        if (remoteConfig == null) {
            Logger2.debug("SFSDK", "config is null");
            return "";
        }
        return remoteConfig.getCustomerServiceJumpUrl();
    }

    public DomainEntry getCurrentDomain() {
        return currentDomain;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public String getToken () {

        return token;
    }

    /**
     * Falls back to an empty string rather than null when no remote config is stored.
     */
    public String getGoogleWebClientId () {

        if (remoteConfig == null) {
            return "";
        }
        return remoteConfig.getGoogleWebClientId();
    }

    public static SdkConfig getInstance() {

        if (instance == null) {

            instance = new SdkConfig();
        }
        return instance;
    }

    public String getPrivacyProtocolUrl () {

        if (remoteConfig == null) {

            Logger2.debug("SFSDK", "config is null");
            return "";
        }
        return remoteConfig.getPrivacyProtocolUrl();
    }

    public ResourceConfig getResourceConfig () {

        if (resourceConfig == null) {

            // Takes the application stored by SdkBootstrap.init, so the first call should come
            // after init. The object built here is then kept for all later calls.
            resourceConfig = new ResourceConfig(SdkBootstrap.getApplication());
        }
        return resourceConfig;
    }

    public String getUserProtocolUrl() {

        if (remoteConfig == null) {

            Logger2.debug("SFSDK", "config is null");
            return "";
        }

        return remoteConfig.getUserProtocolUrl();
    }

}
