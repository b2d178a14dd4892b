/*
 * Builds a HEAD request by passing GetBuilder's url, tag, params, headers and id to an
 * OtherRequest, with null for the first two arguments.
 */
package com.quariren.http.okhttp.builder;

import com.quariren.http.okhttp.request.OtherRequest;
import com.quariren.http.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{

    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers,id).build();
    }
}
