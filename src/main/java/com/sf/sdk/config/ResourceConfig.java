/*
 * Reads the SDK string resources once, at construction, by name through UiUtil.getStringByName,
 * and exposes some of them through getters. An unresolved name makes getResourceId return 0, and
 * Resources.getString then throws Resources.NotFoundException, so the constructor fails.
 */
package com.sf.sdk.config;

import android.content.Context;

import com.sf.sdk.util2.UiUtil;

public final class ResourceConfig {
    private String appId;
    private String appKey;
    private String orientation;
    private String eventPrefix;
    private String domainConfig;
    private String appsflyerDevKey;
    private String thinkingDataAppId;
    private String thinkingDataServerUrl;

    /**
     * The context must belong to the package that defines these strings, because the lookup uses
     * context.getPackageName().
     */
    public ResourceConfig(Context context) {
        appId = UiUtil.getStringByName(context, "R.string.sf_sdk_app_id");
        appKey = UiUtil.getStringByName(context, "R.string.sf_sdk_app_key");
        orientation = UiUtil.getStringByName(context, "R.string.sf_sdk_app_orientation");
        eventPrefix = UiUtil.getStringByName(context, "R.string.sf_sdk_event_prefix");
        domainConfig = UiUtil.getStringByName(context, "R.string.sf_sdk_domain_config");
        appsflyerDevKey = UiUtil.getStringByName(context, "R.string.sf_appsflyer_dev_key");
        thinkingDataAppId = UiUtil.getStringByName(context, "R.string.sf_thinkingdata_app_id");
        thinkingDataServerUrl = UiUtil.getStringByName(context, "R.string.sf_thinkingdata_server_url");
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getDomainConfig() {
        return domainConfig;
    }

    public String getEventPrefix() {
        return eventPrefix;
    }

    public String getThinkingDataAppId() {
        return thinkingDataAppId;
    }

    public String getThinkingDataServerUrl() {
        return thinkingDataServerUrl;
    }

}
