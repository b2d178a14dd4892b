/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): a request's body fields, query-string fields and
 * headers, in the order they were added.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
