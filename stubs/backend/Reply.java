/*
 * Stand-in for the app's backend: one answer of an endpoint. Usually the JSON envelope
 * {"status": .., "msg": .., "data": ..}; getFuWu-like endpoints answer a plain HTML page instead.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final boolean status;
    public final String msg;
    /** JSONObject, JSONArray or String; never null when status is true (the app reads data.charAt(0)). */
    public final Object data;
    int httpCode = 200;
    private String html;

    private Reply(boolean status, String msg, Object data) {
        this.status = status;
        this.msg = msg == null ? "" : msg;
        this.data = data;
    }

    /** Success; a null data becomes {} so the app can parse it. */
    public static Reply ok(String msg, Object data) {
        return new Reply(true, msg, data == null ? new JSONObject() : data);
    }

    /** Failure; the app shows msg. */
    public static Reply fail(String msg) {
        return new Reply(false, msg, "");
    }

    /** A text/html page instead of the JSON envelope. */
    public static Reply html(String page) {
        Reply r = new Reply(true, "html", "");
        r.html = page;
        return r;
    }

    /** Sets the HTTP status code (200 unless told). */
    public Reply code(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    String contentType() {
        return html != null ? "text/html; charset=UTF-8" : "application/json;charset=UTF-8";
    }

    byte[] body() {
        if (html != null) return html.getBytes(StandardCharsets.UTF_8);
        JSONObject env = new JSONObject(true);
        env.put("status", status);
        env.put("msg", msg);
        env.put("data", data);
        return JSON.toJSONString(env).getBytes(StandardCharsets.UTF_8);
    }
}
