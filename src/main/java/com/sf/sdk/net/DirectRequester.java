/*
 * Requester that builds a GetRequest or PostRequest and executes it right away on the calling
 * thread. Any blocking inside execute therefore blocks the caller, and the ResponseCallback is
 * reached from that same thread. The GET variants differ only in the flag set before execute:
 * setNoRetry for getNoRetry, setQuiet for getQuietly, and none for get.
 */
package com.sf.sdk.net;

import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

import java.util.Map;

public class DirectRequester implements Requester {
    @Override
    public void getNoRetry(final String url, final Map<String, String> args, final ResponseCallback delegate) {
        GetRequest request = new GetRequest(url, args);
        request.setNoRetry(true);
        request.execute(delegate);
    }

    @Override
    public void post(String url, Map<String, String> args, ResponseCallback delegate) {
        PostRequest request = new PostRequest(url, args);
        request.execute(delegate);
    }

    @Override
    public void getQuietly(String url, Map<String, String> args, ResponseCallback delegate) {
        GetRequest request = new GetRequest(url, args);
        request.setQuiet(true);
        request.execute(delegate);
    }

    @Override
    public void get(String url, Map<String, String> args, ResponseCallback delegate) {
        GetRequest request = new GetRequest(url, args);
        request.execute(delegate);
    }
}
