/*
 * Holds app settings received as JSON, filled by parse and then read through getters. parse copies
 * fields one at a time. Keys read with getInt or getString must be present, or it throws
 * JSONException partway through and leaves the fields already set in place. Keys read with opt
 * fall back to 0, "" or 0.0. SocialLinks is built lazily from the community strings and cached;
 * VersionInfo is built only when a version object is present; channelId stays outside the parsed
 * data.
 */
package com.sf.sdk.config;

import android.text.TextUtils;

import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.login.AppInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    /**
     * Every Integer field except channelId is set by parse, and optInt stores 0 for a missing key,
     * so null means parse has not run or threw before reaching that field.
     */
    private Integer loginMode;
    private Integer loginState;
    private Integer emailLoginState;
    private Integer socialLoginState;
    /**
     * Null until parse sees a non-empty socialLoginTypes string; an empty string leaves any
     * earlier value untouched.
     */
    private List<String> socialLoginTypes;
    private Integer payState;
    private Integer protocolState;
    private String userProtocolUrl;

    private String privacyProtocolUrl;
    private String riskUrl;
    private String customerServiceBaseUrl;
    private String customerServiceJumpUrl;
    private String communityLine;
    private String communityDiscord;
    private String communityFacebook;
    private String communityIns;
    private String communityTwitter;
    private String ipAddress;
    private String googleProductId;
    private String googleWebClientId;
    private double googleStoreScore;
    private VersionInfo versionInfo;
    // 游戏功能开关
    private JSONObject gameFunctionSwitch;
    /**
     * Not set by parse; only setChannelId changes it.
     */
    private Integer channelId;

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    /**
     * The required keys are loginState, emailLoginState, socialLoginState, socialLoginTypes and
     * payState; when "version" is present, its four inner keys are required too.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        this.loginMode = jsonObject.optInt("loginMode");
        this.loginState = jsonObject.getInt("loginState");
        this.emailLoginState = jsonObject.getInt("emailLoginState");
        this.socialLoginState = jsonObject.getInt("socialLoginState");
        String socialLoginTypeStr = jsonObject.getString("socialLoginTypes");
        if (!TextUtils.isEmpty(socialLoginTypeStr)) {
            // split keeps inner empty entries but drops trailing ones, e.g. "a,,b," gives [a, ,
            // b]; Arrays.asList returns a fixed-size list, so callers cannot add or remove
            // entries.
            this.socialLoginTypes = Arrays.asList(socialLoginTypeStr.split(","));
        }
        this.payState = jsonObject.getInt("payState");
        this.protocolState = jsonObject.optInt("protocolState");
        this.userProtocolUrl = jsonObject.optString("userProtocolUrl");
        this.privacyProtocolUrl = jsonObject.optString("privacyProtocolUrl");
        // JSON keys are case-sensitive and spelled as received, e.g. riskURL, communityLINE,
        // communityINS and googleProductID, not as the field names.
        this.riskUrl = jsonObject.optString("riskURL");
        this.customerServiceBaseUrl = jsonObject.optString("customerServiceBaseUrl");
        this.customerServiceJumpUrl = jsonObject.optString("customerServiceJumpUrl");
        this.communityLine = jsonObject.optString("communityLINE");
        this.communityDiscord = jsonObject.optString("communityDiscord");
        this.communityFacebook = jsonObject.optString("communityFacebook");
        this.communityIns = jsonObject.optString("communityINS");
        this.communityTwitter = jsonObject.optString("communityTwitter");
        this.ipAddress = jsonObject.optString("ipAddress");
        this.googleProductId = jsonObject.optString("googleProductID");
        this.googleWebClientId = jsonObject.optString("googleWebClientId");
        this.googleStoreScore = jsonObject.optDouble("googleStoreScore", 0.0d);
        // Without a version object, the previous versionInfo (or null) is kept; the new object is
        // assigned before its fields are read, so an exception on a missing inner key leaves it
        // partly filled.
        if (jsonObject.has("version")) {
            JSONObject versionObject = jsonObject.getJSONObject("version");
            VersionInfo versionInfo = new VersionInfo();
            this.versionInfo = versionInfo;
            versionInfo.versionCode = versionObject.getInt("versionCode");
            versionInfo.versionName = versionObject.getString("versionName");
            versionInfo.url = versionObject.getString("url");
            versionInfo.forceUpdate = versionObject.getInt("forceUpdate");
        }
        // optJSONObject yields null when the value is not an object, which replaces any earlier
        // switch object.
        if (jsonObject.has("gameFunctionSwitch")) {
            gameFunctionSwitch = jsonObject.optJSONObject("gameFunctionSwitch");
        }
    }

    /**
     * Cache for getSocialLinks; once built, a later parse does not refresh it.
     */
    private SocialLinks socialLinks;

    /**
     * Builds the links on the first call from the community fields as they are at that moment, so
     * calling it before parse caches all-null links.
     */
    public SocialLinks getSocialLinks() {
        if (socialLinks == null) {
            socialLinks = new SocialLinks();
            socialLinks.setLine(communityLine);
            socialLinks.setDiscord(communityDiscord);
            socialLinks.setFacebookId(communityFacebook);
            socialLinks.setInstagram(communityIns);
            socialLinks.setTwitter(communityTwitter);
        }
        return socialLinks;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public Integer getEmailLoginState() {
        return emailLoginState;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Integer getLoginMode() {
        return loginMode;
    }

    public Integer getLoginState() {
        return loginState;
    }

    public Integer getPayState() {
        return payState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public Integer getProtocolState() {
        return protocolState;
    }

    public Integer getSocialLoginState() {
        return socialLoginState;
    }

    public List<String> getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    // 社交链接
    public static final class SocialLinks {
        private String line;
        private String discord;
        private String facebookId;
        private String instagram;
        private String twitter;


        public String getDiscord() {
            return discord;
        }

        // 获取主页链接
        public String getLinkByPlatform(String platformName) {
            // A null name throws NullPointerException, and any name other than the five lowercase
            // keys throws IllegalStateException; "facebook" returns AppInfo.resolveFacebookId
            // applied to the application and the stored id, not the raw id.
            switch (platformName) {
                case "line":
                    return line;
                case "discord":
                    return discord;
                case "instagram":
                    return instagram;
                case "facebook":
                    return AppInfo.resolveFacebookId(SdkBootstrap.getApplication(), facebookId);
                case "twitter":
                    return twitter;
            }
            throw new IllegalStateException("Unexpected value: " + platformName);
        }


        public String getFacebookId() {
            return facebookId;
        }

        public void setDiscord(String discord) {
            this.discord = discord;
        }

        public String getInstagram() {
            return instagram;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public String getLine() {
            return line;
        }

        public void setInstagram(String instagram) {
            this.instagram = instagram;
        }

        public String getTwitter() {
            return twitter;
        }

        public void setLine(String line) {
            this.line = line;
        }

        public void setTwitter(String twitter) {
            this.twitter = twitter;

        }

        /**
         * Checks the stored facebookId rather than what getLinkByPlatform resolves for it; true
         * when at least one of the five fields is non-null and non-empty.
         */
        public boolean hasAnyLink() {
            return !TextUtils.isEmpty(line) ||
                    !TextUtils.isEmpty(discord) ||
                    !TextUtils.isEmpty(facebookId) ||
                    !TextUtils.isEmpty(instagram) ||
                    !TextUtils.isEmpty(twitter);
        }
    }

    /**
     * Filled only by AppConfig.parse, which sets all four fields with getInt or getString, so none
     * is null once parse returns normally.
     */
    public static final class VersionInfo {
        private String url;
        private Integer versionCode;
        private String versionName;
        private Integer forceUpdate;

        public String getUrl() {
            return url;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * Only a forceUpdate of exactly 1 means a forced update; 0, 2 or any other value returns
         * false.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }
    }
}
