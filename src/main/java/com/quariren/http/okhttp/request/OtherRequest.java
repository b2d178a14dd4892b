package com.quariren.http.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request sent with any method name ("HEAD", "PUT", ...). The body is requestBody, else content
 * as plain text, else none (as HEAD and GET need).
 */
public class OtherRequest
{
    /**
     * Parsed once. It is used only when no requestBody is given and content is not null.
     */
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private RequestBody requestBody;
    private String content;
    private String method;
    private String url;
    private Object tag;
    private Map<String, String> headers;

    /**
     * params and id are not used: the url is sent as given.
     */
    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id)
    {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.headers = headers;
    }

    public RequestCall build()
    {
        return new RequestCall(this);
    }

    Request generateRequest()
    {
        RequestBody body = requestBody;
        // requestBody wins over content. With both null the method goes out bodiless, as HEAD and
        // GET require.
        if (body == null && content != null)
            body = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        // okhttp3 checks the method against the body here: a body on GET or HEAD, or none on POST,
        // throws.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).method(method, body);
        // A null headers map adds no headers. addHeader appends rather than replaces.
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                builder.addHeader(header.getKey(), header.getValue());
        return builder.build();
    }
}
