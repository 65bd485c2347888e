/*
 * Requester that hands each request to the ExecutorService given at construction. Every method
 * returns at once, and the request is built and executed on an executor thread, so the
 * ResponseCallback is invoked off the caller's thread. The variants mirror DirectRequester, with
 * the same GetRequest flags and the same PostRequest path. RequestManager.setAsync(true) creates
 * it with SdkManager's executor.
 */
package com.sf.sdk.net;

import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ExecutorRequester implements Requester {

    /**
     * Supplied by the caller and never shut down here; RequestManager.shutdown is what stops it.
     */
    private final ExecutorService executor;

    public ExecutorRequester(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void getNoRetry(final String url, final Map<String, String> args,
                           final ResponseCallback delegate) {
        // The GET wrappers catch and print any exception from building or executing the request,
        // so such an exception goes only to the stack trace and not to the delegate.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest(url, args);
                    request.setNoRetry(true);
                    request.execute(delegate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> args,
                        final ResponseCallback delegate) {
        // There is no try/catch here, unlike the GET variants: an exception from PostRequest
        // escapes run and is left to the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PostRequest request = new PostRequest(url, args);
                request.execute(delegate);
            }
        });
    }

    @Override
    public void getQuietly(final String url, final Map<String, String> args,
                              final ResponseCallback delegate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest(url, args);
                    request.setQuiet(true);
                    request.execute(delegate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void get(final String url, final Map<String, String> args, final ResponseCallback delegate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest(url, args);
                    request.execute(delegate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
