/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): the request methods the library's HTTP utilities
 * choose between.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
