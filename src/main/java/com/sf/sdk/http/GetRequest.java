/*
 * Sends its form data as a GET query string, since execute writes a body only for POST.
 */
package com.sf.sdk.http;

import android.text.TextUtils;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Map<String, String> data) {
        super(url, data);
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    /**
     * 获取URL地址（附带Body）
     */

    @Override
    protected String getUrl() {
        // 修改URL，附带Body数据
        String url = this.url;
        // Appends the form content. a/b becomes a/b?x=1, and a/b?y=2 becomes a/b?y=2&x=1. A
        // trailing & is reused, and empty content leaves the URL unchanged.
        String content = body.getContent();
        if (!TextUtils.isEmpty(content)) {
            if (url.contains("?")) {
                if (!url.endsWith("&")) {
                    url += "&";
                }
                url += content;
            } else {
                url += "?" + content;
            }
        }
        return url;
    }
}
