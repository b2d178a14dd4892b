/*
 * Stand-in for the app's backend: everything the server knows. Loaded fresh from data.json
 * (users, media, pages, ...), then changed by what the app posts (users, codes, tokens, uploads).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class State {
    static final String RESOURCE = "backend/data.json";
    static final String FILE = "stubs/backend/data.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The whole data file, changed in place (e.g. data.getJSONArray("users")). */
    public final JSONObject data;
    /** phone -> last code sent to it. */
    public final Map<String, String> codes = new HashMap<>();
    /** session token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** served path (e.g. "/media/x.png", "/upload/y.jpg") -> bytes; read by the file-serving threads. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int uploads;

    private State(JSONObject data) {
        this.data = data;
        for (Object o : list("media")) {
            JSONObject m = (JSONObject) o;
            files.put(m.getString("path"), Media.make(m));
        }
    }

    static State load() {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            byte[] bytes;
            if (in != null) bytes = Request.readAll(in);
            else if (new File(FILE).isFile()) bytes = Files.readAllBytes(new File(FILE).toPath());
            else throw new IllegalStateException("backend: neither resource " + RESOURCE + " nor file " + FILE + " found");
            return new State(JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read data.json", e);
        }
    }

    /** The array data[key]; created empty when the data file has none. */
    public JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) data.put(key, a = new JSONArray());
        return a;
    }

    /** First object in data[listKey] whose field equals value (compared as strings), or null. */
    public JSONObject find(String listKey, String field, String value) {
        for (Object o : list(listKey)) {
            JSONObject j = (JSONObject) o;
            if (value != null && value.equals(j.getString(field))) return j;
        }
        return null;
    }

    /** One more than the largest numeric "id" in data[listKey], as a string. */
    public String nextId(String listKey) {
        long max = 0;
        for (Object o : list(listKey)) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString("id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    public JSONObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    /** The user owning a session token, or null. */
    public JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", "id", id);
    }

    /** A fresh session token for the user. */
    public String newToken(JSONObject user) {
        String t = randomHex(16);
        tokens.put(t, user.getString("id"));
        return t;
    }

    /** A copy of the user as the app sees it (no password). */
    public JSONObject publicUser(JSONObject user) {
        JSONObject u = new JSONObject(true);
        u.putAll(user);
        u.remove("password");
        return u;
    }

    /** Random n-digit code, e.g. "048213". */
    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    /** Keeps an uploaded file and returns the path it is served under, "/upload/<name>". */
    public String saveUpload(Request.Upload u, String prefix) {
        String ext = "jpg";
        String fn = u.fileName == null ? "" : u.fileName;
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && fn.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = fn.substring(dot + 1).toLowerCase();
        String path = "/upload/" + prefix + "_" + (++uploads) + "_" + randomHex(4) + "." + ext;
        files.put(path, u.bytes);
        return path;
    }
}
