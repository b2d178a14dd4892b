package com.quariren.http.okhttp.builder;

import com.quariren.http.okhttp.request.RequestCall;

import java.util.Map;

/**
 * Base of the request builders: holds what the built request is sent with.
 */
public abstract class OkHttpRequestBuilder
{
    /**
     * Nothing here sets tag, headers, params or id, so they stay null or 0 unless a subclass sets
     * them.
     */
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    /**
     * Returns the same builder, so the call chains straight into build().
     */
    public OkHttpRequestBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}
