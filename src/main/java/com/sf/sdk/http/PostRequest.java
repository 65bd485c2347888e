/*
 * Sends the form data as a POST body to the URL unchanged, so getUrl adds nothing.
 */
package com.sf.sdk.http;

import java.util.Map;

public class PostRequest extends BaseRequest {
    public PostRequest(String url, Map<String, String> data) {
        super(url, data);
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
