/*
 * Contract shared by DirectRequester and ExecutorRequester: three GET flavours and a POST, each
 * reporting through a ResponseCallback instead of a return value.
 */
package com.sf.sdk.net;

import java.util.Map;

public interface Requester {

    void getNoRetry(String url, Map<String, String> args, ResponseCallback delegate);

    void post(String url, Map<String, String> args, ResponseCallback delegate);

    void getQuietly(String url, Map<String, String> args, ResponseCallback delegate);

    void get(String url, Map<String, String> args, ResponseCallback delegate);
}
