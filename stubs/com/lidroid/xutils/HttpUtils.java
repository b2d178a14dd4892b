/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): sends GET and POST requests with RequestParams and
 * answers through RequestCallBack on the main looper (the work is in http.HttpHandler). Keeps the
 * timeout, the retry count and the expiry of GET replies kept in memory.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
    /** Expiry of kept GET replies, in milliseconds, for every HttpUtils (xUtils' default: a minute). */
    private static long defaultExpiry = 60 * 1000;

    private final int timeout;
    private long currentExpiry = defaultExpiry;
    private int retryCount = 3;

    /**
     * @param connTimeout connect and read time limit in milliseconds
     */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
        currentExpiry = expiry;
    }

    /**
     * Expiry of the GET replies this instance keeps from now on.
     */
    public void configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
    }

    /**
     * How often a request that failed in transport is sent again; 0 fails at once.
     */
    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, timeout, retryCount, currentExpiry, callBack);
        new Thread(handler).start();
        return handler;
    }
}
