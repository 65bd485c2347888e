/*
 * Sends client API requests and hands their JSON replies to a JsonCallback. The Builder collects
 * non-empty string parameters and gives its map to a new ApiClient, and post, get and send then
 * pass the url and parameters to RequestManager and turn the raw reply into callback calls. A
 * transport failure becomes code -3 and text that does not parse as a JSON object becomes -4 with
 * the exception message. Only get looks at the reply's "code" field. With no callback, the reply
 * is only written to the debug log.
 */
package com.sf.sdk.api;

import android.text.TextUtils;

import com.sf.sdk.log.Logger2;
import com.sf.sdk.net.RequestManager;
import com.sf.sdk.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 客户端 API 请求。
 */
public class ApiClient {
    /**
     * Set only by Builder.build. The params map is the builder's own map object, not a copy, so a
     * later addParam on that builder also changes this client.
     */
    private String url;
    private Map<String, String> params;

    private ApiClient() {
    }

    /**
     * Creates the map if needed and adds a random "rn" value unless one is already present.
     * Because the map is kept, a second post or send on the same client reuses the first "rn"
     * value.
     */
    private void addRandomParam() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        if (!this.params.containsKey("rn")) {
            this.params.put("rn", String.valueOf(Math.random()));
        }
    }


    /**
     * Any reply that parses as JSON goes to onSuccess whatever its "code" field holds, so the
     * caller must check that field itself.
     */
    public void post(JsonCallback callback) {
        addRandomParam();
        //客户端API的POST，使用get实现。
        RequestManager.getInstance().get(this.url, this.params, new ResponseCallback() {
            @Override
            public void onFailure() {
                // onFailure always reports -3 with a null reason. The body arrives in onResponse.
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    try {
                        // The JSONObject constructor throws on null or on text that is not a JSON
                        // object, and the catch below turns that into -4.
                        JSONObject json = new JSONObject(result);
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        Logger2.error("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                    }
                } else if (Logger2.debugEnabled) {
                    // Only reached when no callback was given, and only when debug logging is on.
                    Logger2.debug("SFSDK", "The api request result. url:" + url + "; result:" + result);
                }
            }
        });
    }
    public void get(JsonCallback callback) {
        // Unlike post and send, get adds no "rn" and goes through RequestManager.getQuietly.
        RequestManager.getInstance().getQuietly(this.url, this.params, new ResponseCallback() {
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
                        // A missing "code" defaults to 1 and so counts as a failure: {"code":0}
                        // goes to onSuccess, {"code":5,"msg":"x"} gives onFailed(5, "x"), and {}
                        // gives onFailed(1, "").
                        if (rspCode == 0) {
                            callback.onSuccess(json);
                        } else {
                            callback.onFailed(rspCode, rspMsg);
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


    /**
     * 通过默认请求器发起请求。
     */
    public void send(JsonCallback callback) {
        addRandomParam();
        // Sends through the default requester's no-retry call with the same "rn" handling as post.
        // Its response handling matches post, so any parsed JSON counts as success.
        RequestManager.getInstance().getDefaultRequester().getNoRetry(this.url, this.params, new ResponseCallback() {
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
                        callback.onSuccess(json);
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

    public static class Builder {
        private final String url;
        private final Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap<>();
        }

        public Builder addParam(String key, String value) {
            // TextUtils.isEmpty treats null as empty, so addParam("uid", "") or a null key adds
            // nothing and gives no sign of it.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                this.params.put(key, value);
            }
            return this;
        }

        /**
         * The new client shares this builder's map. Two clients built from one builder share
         * parameters, including the "rn" value the first one adds.
         */
        public ApiClient build() {
            ApiClient client = new ApiClient();
            client.url = this.url;
            client.params = this.params;
            return client;
        }
    }
}
