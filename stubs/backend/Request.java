/*
 * Stand-in for the app's backend: one parsed request - the form fields (url-encoded body, query
 * string or multipart), the uploaded files, and the user of the session token in field "c".
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {
    /** A file sent in a multipart part that has a filename. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    /** Endpoint name, e.g. "getLogin". */
    public final String name;
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The server's current data; set just before the handler runs. */
    public State state;
    /** The user owning the token in field "c", or null when not logged in. */
    public JSONObject user;

    private Request(String name) {
        this.name = name;
    }

    /** A form field, trimmed; "" when absent. */
    public String get(String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    /** An uploaded file, or null. */
    public Upload file(String key) {
        return files.get(key);
    }

    static Request parse(HttpExchange ex, String name) throws IOException {
        Request r = new Request(name);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseUrlEncoded(query, r.form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            r.parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2));
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), r.form);
        }
        return r;
    }

    private static void parseUrlEncoded(String s, Map<String, String> out) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Binary-safe multipart/form-data: parts separated by "--boundary", headers end at a blank line. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
            int lineEnd = indexOf(body, crlf, p);
            if (lineEnd < 0) break;
            int headEnd = indexOf(body, blank, lineEnd);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            addPart(new String(body, lineEnd + 2, headEnd - lineEnd - 2, StandardCharsets.UTF_8),
                    Arrays.copyOfRange(body, headEnd + 4, end));
            pos = end + 2;
        }
    }

    private void addPart(String headers, byte[] content) {
        Map<String, String> params = new HashMap<>();
        String contentType = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String h = line.substring(0, colon).trim().toLowerCase();
            String v = line.substring(colon + 1).trim();
            if (h.equals("content-type")) contentType = v;
            if (h.equals("content-disposition")) {
                Matcher m = PARAM.matcher(v);
                while (m.find()) params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
            }
        }
        String field = params.get("name");
        if (field == null) return;
        if (params.containsKey("filename")) files.put(field, new Upload(params.get("filename"), contentType, content));
        else form.put(field, new String(content, StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
