/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): one request sent by HttpUtils, run on its own thread
 * with OkHttp. Query-string fields go on the URL, body fields form the POST body (a GET has no
 * body, as in xUtils), headers are added. A reply outside 2xx, or a transport error once the
 * retries are spent, reaches onFailure; the reply text reaches onSuccess; both on the main looper.
 * A GET reply is kept in memory, by its full URL, until its expiry time has passed, and is
 * answered from there meanwhile.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHandler<T> implements Runnable {
    private static final OkHttpClient client = new OkHttpClient();
    /** GET replies by URL: the text and the time it expires. */
    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final int retryCount;
    private final long expiry;
    private final RequestCallBack<T> callBack;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout, int retryCount,
                       long expiry, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.expiry = expiry;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            Request request = buildRequest();
            String key = request.url().toString();
            String result = method == HttpRequest.HttpMethod.GET ? cached(key) : null;
            if (result == null) {
                result = execute(request);
                if (method == HttpRequest.HttpMethod.GET && expiry > 0)
                    synchronized (cache) {
                        cache.put(key, new Object[]{result, System.currentTimeMillis() + expiry});
                    }
            }
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (final HttpException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(e, e.getMessage());
                }
            });
        }
    }

    private Request buildRequest() throws HttpException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null)
            throw new HttpException("bad url: " + url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        Request.Builder builder = new Request.Builder();
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair pair : params.getQueryStringParams())
                urlBuilder.addQueryParameter(pair.getName(), pair.getValue());
            for (NameValuePair pair : params.getBodyParams())
                body.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            for (NameValuePair pair : params.getHeaders())
                builder.addHeader(pair.getName(), pair.getValue());
        }
        builder.url(urlBuilder.build());
        if (method == HttpRequest.HttpMethod.POST)
            builder.post(body.build());
        return builder.build();
    }

    private String execute(Request request) throws HttpException {
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        IOException last = null;
        for (int i = 0; i <= retryCount; i++) {
            try {
                Response response = timed.newCall(request).execute();
                try {
                    if (!response.isSuccessful())
                        throw new HttpException(response.code() + " " + response.message());
                    return response.body().string();
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                last = e;
            }
        }
        throw new HttpException(last);
    }

    private static String cached(String key) {
        synchronized (cache) {
            Object[] entry = cache.get(key);
            if (entry == null)
                return null;
            if ((Long) entry[1] > System.currentTimeMillis())
                return (String) entry[0];
            cache.remove(key);
            return null;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
