/*
 * Receives a parsed JSON reply, or an error code with its reason.
 */
package com.sf.sdk.api;

import org.json.JSONObject;

/**
 * @Description: 后台API的回调。
 */
public interface JsonCallback {
    void onSuccess(JSONObject json);

    void onFailed(int errorCode, String errorReason);
}
