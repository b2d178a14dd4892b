/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): why a request failed, either a reply outside 2xx or
 * the transport error itself.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
