/*
 * Sends signed requests to the server API and hands the JSON replies to a JsonCallback. The
 * Builder holds a path or absolute url, a type that picks the base domain, and the parameters.
 * Before each send, addCommonParams adds appID, a timestamp and a sign computed by SignUtil with
 * the app key, and resolveUrl joins the path to the current domain from SdkConfig. A reply with
 * "code" 0 goes to onSuccess and any other code to onFailed. A -1 "sign not matched" reply is also
 * tracked as an analytics event carrying the signature and the string it was computed from.
 */
package com.sf.sdk.api;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.DomainEntry;
import com.sf.sdk.net.RequestManager;
import com.sf.sdk.net.ResponseCallback;
import com.sf.sdk.util2.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: API 请求。
 */
public class ApiRequest {
    private String url;
    private int type; // 请求类型。3 - 客服 url，其他 - base url。
    private Map<String, String> params;

    //用于保存当前参数的签名信息：签名校验失败时上报。
    private Pair<String, String> signPair;

    private ApiRequest() {
    }

    /**
     * appID and timestamp are put in first, so the map passed to SignUtil already holds them, and
     * "sign" is added after signing. The timestamp is in seconds, so 12345678 ms becomes "12345".
     * Since the map persists and each key is only added when absent, a second send reuses the
     * first timestamp and sign. signPair stays null when the caller supplied its own "sign".
     */
    private void addCommonParams() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        //添加默认参数
        if (!this.params.containsKey("appID")) {
            this.params.put("appID", SdkConfig.getInstance().getAppId());
        }
        if (!this.params.containsKey("timestamp")) {
            this.params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        }
        if (!this.params.containsKey("sign")) {
            //签名
            signPair = SignUtil.signParams(this.params, SdkConfig.getInstance().getAppKey());
            this.params.put("sign", signPair.first);
        }
    }

    /**
     * Tracks an event only for code -1 with that message, compared ignoring case. When signPair is
     * null, the event is sent without the sign fields.
     */
    private void reportSignMismatch(int code, String msg) {
        if (code == -1 && "sign not matched".equalsIgnoreCase(msg)) {
            Map<String, Object> eventParams = new HashMap<>();
            if (this.signPair != null) {
                eventParams.put("sign", this.signPair.first);
                eventParams.put("sign_string", this.signPair.second);
            }
            AnalyticsManager.getInstance().trackEventForApp("sign_not_matched", eventParams, null);
        }
    }

    private String getBaseUrl() {
        DomainEntry entry = SdkConfig.getInstance().getCurrentDomain();
        String urlPrefix;
        // Type 3 picks the customer url and every other type picks the api url. Trailing slashes
        // are stripped in a loop so that joining with a path starting with "/" gives exactly one
        // slash: "base//" becomes "base".
        if (type == 3) {
            urlPrefix = entry.getCustomerUrl();
        } else {
            urlPrefix = entry.getApiUrl();
        }
        while (urlPrefix.endsWith("/")) {
            urlPrefix = urlPrefix.substring(0, urlPrefix.length() - 1);
        }
        return urlPrefix;
    }

    /**
     * An empty url gives the bare base url and a url starting with "http" is used as it is. A
     * relative path gets a leading slash added, so "pay" becomes base + "/pay".
     */
    protected String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getBaseUrl();
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        }
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        return getBaseUrl() + url;
    }

    public void post(JsonCallback callback) {
        addCommonParams();
        // Common parameters must be added before this call, since the signed map is what gets
        // sent.
        RequestManager.getInstance().post(resolveUrl(this.url), this.params, new ResponseCallback() {
            @Override
            public void onFailure() {
                // onFailure always reports -3 with a null reason. The response body is handled in
                // onResponse.
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing "code" defaults to 1, so a reply without it counts as a
                        // failure.
                        int rspCode = json.optInt("code", 1);
                        String rspMsg = json.optString("msg", "");
                        if (rspCode == 0) {
                            callback.onSuccess(json);
                        } else {
                            // The caller's onFailed runs before the mismatch event is tracked.
                            callback.onFailed(rspCode, rspMsg);
                            //code=-1, msg=sign not matched 签名校验失败
                            reportSignMismatch(rspCode, rspMsg);
                        }
                    } catch (Exception e) {
                        Logger2.error("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                    }
                } else if (Logger2.debugEnabled) {
                    Logger2.debug("SFSDK", "The api request result. url:" + url + "; result:" + result);
                }
            }
        });
    }

    public void get(JsonCallback callback) {
        addCommonParams();
        // Same response handling as post, but sent through RequestManager.get instead of post.
        RequestManager.getInstance().get(resolveUrl(this.url), this.params, new ResponseCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int rspCode = json.optInt("code", 1);
                        String rspMsg = json.optString("msg", "");
                        if (rspCode == 0) {
                            callback.onSuccess(json);
                        } else {
                            callback.onFailed(rspCode, rspMsg);
                            //code=-1, msg=sign not matched 签名校验失败
                            reportSignMismatch(rspCode, rspMsg);
                        }
                    } catch (Exception e) {
                        Logger2.error("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                    }
                } else  if (Logger2.debugEnabled) {
                    Logger2.debug("SFSDK", "The api request result. url:" + url + "; result:" + result);
                }
            }
        });
    }

    /**
     * The url and type are fixed when the builder is created, and only parameters can be added
     * afterwards.
     */
    public static class Builder {
        private final String url;
        private final Map<String, String> params;
        private final int type;

        public Builder(String url) {
            // Defaults to type 1, which resolves against the api url.
            this(url, 1);
        }

        public Builder(String url, int type) {
            this.url = url;
            this.type = type;
            this.params = new HashMap<>();
        }

        public Builder addParam(String key, String value) {
            // A null or empty key or value is dropped, and the debug log shows which one.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                this.params.put(key, value);
            } else if (Logger2.debugEnabled) {
                Logger2.debug("SFSDK", "ApiRequest ignore a null param. key:" + key + "; value:" + value);
            }
            return this;
        }

        /**
         * The request shares this builder's map, so common parameters added by one request built
         * from it are seen by any other.
         */
        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = this.url;
            request.type = this.type;
            request.params = this.params;
            return request;
        }
    }
}
