/*
 * Stand-in for the app's backend: everything the server knows. Loaded fresh from data.json
 * (users, media, channels, items, relations, ...), then changed by what the app posts (users,
 * codes, tokens, uploads, subscriptions, collections, shares, follows, comments, search history,
 * visits). Also the helpers the endpoint classes share: items as list rows, counts, relations.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
    /** The state this class loader's server loaded last (see current()). */
    private static volatile State current;

    private State(JSONObject data) {
        this.data = data;
        for (Object o : list("media")) {
            JSONObject m = (JSONObject) o;
            files.put(m.getString("path"), Media.make(m));
        }
        current = this;
    }

    /** The state the server runs on since the last start/reset: tests read what was recorded here
     *  (e.g. current().list("collections"), collectedIds("1"), history("1", "3"), log lines). */
    public static State current() {
        return current;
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

    // ---- shared helpers of the content endpoints ----

    /** Absolute address of a served path ("/media/x.wav" -> "http://127.0.0.1:8380/media/x.wav"); "" stays "". */
    public static String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return BackendServer.BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Whether a comma-separated list ("1,22,") holds the value. */
    public static boolean inCsv(String csv, String value) {
        return csv != null && value != null && !value.isEmpty() && Arrays.asList(csv.split(",")).contains(value);
    }

    public JSONObject item(String id) {
        return find("items", "id", id);
    }

    public JSONObject channel(String id) {
        return find("programas", "id", id);
    }

    public JSONObject user(String id) {
        return find("users", "id", id);
    }

    /** Items listed in a channel, newest first (clientReleaseTime), optionally only of one item type. */
    public List<JSONObject> itemsOf(String programaId, String itemType) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list("items")) {
            JSONObject it = (JSONObject) o;
            if (inCsv(it.getString("programaIds"), programaId) && (itemType == null || itemType.equals(it.getString("type")))) out.add(it);
        }
        return newestFirst(out);
    }

    /** Sorts items newest first by clientReleaseTime (ties keep their order); returns the list. */
    public static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort((a, b) -> Long.compare(b.getLongValue("clientReleaseTime"), a.getLongValue("clientReleaseTime")));
        return items;
    }

    /** Rows of data[listKey] whose field equals value. */
    public List<JSONObject> where(String listKey, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(listKey)) {
            JSONObject j = (JSONObject) o;
            if (value != null && value.equals(j.getString(field))) out.add(j);
        }
        return out;
    }

    /** An item as the app's list beans read it (ArticleResultsBean.ResultsBean / HomeResultListBean). */
    public JSONObject row(JSONObject it) {
        String id = it.getString("id");
        JSONObject r = new JSONObject(true);
        r.put("id", id);
        r.put("type", it.getString("type"));
        r.put("articleType", it.getString("type"));
        r.put("title", it.getString("title"));
        r.put("authorName", it.getString("authorName"));
        r.put("clientStyle", it.getString("clientStyle"));
        r.put("label", it.getString("label"));
        r.put("homeSwitch", it.getString("homeSwitch"));
        r.put("listSwitch", it.getString("listSwitch"));
        JSONArray covers = it.getJSONArray("covers");
        String[] names = {"coverImgOne", "coverImgTwo", "coverImgThree"};
        for (int i = 0; i < 3; i++) r.put(names[i], covers != null && i < covers.size() ? covers.getString(i) : "");
        r.put("clickNum", it.getString("clickNum"));
        r.put("browseNum", it.getString("clickNum"));
        r.put("commentCount", String.valueOf(where("comments", "articleId", id).size()));
        r.put("collectNum", String.valueOf(where("collections", "articleId", id).size()));
        r.put("shareNum", String.valueOf(shareCount(id)));
        r.put("clientReleaseTime", it.getLongValue("clientReleaseTime"));
        r.put("digest", it.getString("digest"));
        r.put("programaIds", it.getString("programaIds"));
        String file = it.getString("file");
        r.put("fileUrl", file == null ? "" : url(file));
        r.put("fileTime", fileTime(file));
        byte[] bytes = file == null ? null : files.get(file);
        r.put("fileSize", bytes == null ? "" : String.valueOf(bytes.length));
        return r;
    }

    /** "mm:ss" of a served media file from its "millis" in data.media; "" when unknown. */
    public String fileTime(String file) {
        JSONObject m = file == null ? null : find("media", "path", file);
        if (m == null || !m.containsKey("millis")) return "";
        long s = (m.getLongValue("millis") + 999) / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    /** Completed share reports ("status" 1) of an item. */
    public int shareCount(String articleId) {
        int n = 0;
        for (JSONObject s : where("shares", "articleId", articleId)) if ("1".equals(s.getString("status"))) n++;
        return n;
    }

    /** Item ids the user collected, newest first. */
    public List<String> collectedIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject c : where("collections", "userId", userId)) out.add(0, c.getString("articleId"));
        return out;
    }

    /** Item ids the user shared successfully, newest first, each once. */
    public List<String> sharedIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject s : where("shares", "userId", userId)) {
            String id = s.getString("articleId");
            if (id == null || !"1".equals(s.getString("status"))) continue;
            out.remove(id);
            out.add(0, id);
        }
        return out;
    }

    /** Ids of the users the user follows. */
    public List<String> followIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : where("follows", "userId", userId)) out.add(f.getString("followId"));
        return out;
    }

    /** Ids of the user's fans (users following them). */
    public List<String> fanIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : where("follows", "followId", userId)) out.add(f.getString("userId"));
        return out;
    }

    /** The user's search words of a type ("2" video, "3" audio), newest first. */
    public List<String> history(String userId, String type) {
        List<String> out = new ArrayList<>();
        for (JSONObject h : where("searchHistory", "userId", userId)) if (type.equals(h.getString("type"))) out.add(0, h.getString("keyword"));
        return out;
    }

    /** Subscribed channel ids of a type, in order: the user's saved choice, else the data's defaults. */
    public List<String> subscribedIds(String userId, String type) {
        for (JSONObject s : where("subscriptions", "userId", userId)) {
            if (type.equals(s.getString("type"))) return new ArrayList<>(s.getJSONArray("ids").toJavaList(String.class));
        }
        List<String> out = new ArrayList<>();
        for (Object o : list("programas")) {
            JSONObject p = (JSONObject) o;
            if (type.equals(p.getString("type")) && p.getBooleanValue("subscribed")) out.add(p.getString("id"));
        }
        return out;
    }
}
