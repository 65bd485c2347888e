/*
 * Outcome of a request: either a failure signal or the response body string.
 */
package com.sf.sdk.net;

public interface ResponseCallback {

    void onFailure();

    void onResponse(String result);
}
