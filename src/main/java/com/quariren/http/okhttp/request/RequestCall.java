package com.quariren.http.okhttp.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A built request ready to send: wraps the okhttp3 Call.
 */
public class RequestCall
{
    /**
     * One client for every call, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private Call call;

    public RequestCall(OtherRequest request)
    {
        // The request is generated at construction, so a bad url or method fails here rather than
        // at execute.
        call = client.newCall(request.generateRequest());
    }

    /**
     * Sends the request on the calling thread; the caller closes the Response.
     */
    public Response execute() throws IOException
    {
        // A Call runs only once: a second execute on the same object throws.
        return call.execute();
    }
}
