/*
 * Turns the builder's url, tag and headers into a bodyless GET RequestCall.
 */
package com.quariren.http.okhttp.builder;

import com.quariren.http.okhttp.request.OtherRequest;
import com.quariren.http.okhttp.request.RequestCall;

/**
 * Builds a GET request.
 */
public class GetBuilder extends OkHttpRequestBuilder
{
    @Override
    public RequestCall build()
    {
        // Both body arguments are null, so no body is sent.
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
