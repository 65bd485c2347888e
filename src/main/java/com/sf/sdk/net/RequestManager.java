/*
 * Process-wide holder that routes get, getQuietly and post to whichever Requester setAsync last
 * installed: direct on the caller's thread, or queued on SdkManager's executor. Until setAsync is
 * called these methods do nothing and the callback never fires. getDefaultRequester is separate
 * and always yields a lazily created DirectRequester, whatever the async setting.
 */
package com.sf.sdk.net;

import com.sf.sdk.impl.SdkManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 实现网络请求同步/异步控制
 */
public class RequestManager {

    private static RequestManager instance;
    private Requester defaultRequester;
    /**
     * Null until setAsync runs; each setAsync call replaces it.
     */
    private Requester activeRequester;
    private ExecutorService executor;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Stops the executor taken by setAsync(true); executor is assigned nowhere else.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    public void post(final String url, final Map<String, String> args, final ResponseCallback delegate) {
        if (activeRequester != null) activeRequester.post(url, args, delegate);
    }

    public void getQuietly(final String url, final Map<String, String> args, final ResponseCallback delegate) {
        if (activeRequester != null) activeRequester.getQuietly(url, args, delegate);
    }

    public void get(final String url, final Map<String, String> args, final ResponseCallback delegate) {
        if (activeRequester != null) activeRequester.get(url, args, delegate);
    }

    public void setAsync(boolean isAsync) {
        if (isAsync) {
            executor = SdkManager.getInstance().getExecutor();
            activeRequester = new ExecutorRequester(executor);
        } else {
            activeRequester = new DirectRequester();
        }
    }

    public Requester getDefaultRequester() {
        if (defaultRequester == null) {
            defaultRequester = new DirectRequester();
        }

        return defaultRequester;
    }
}
