/*
 * Stand-in for the app's backend: a small in-process HTTP server on 127.0.0.1:8380.
 * POST (or GET) /<name> runs the endpoint registered under that name and answers the JSON
 * envelope; any other GET path serves a media/upload file, with HTTP Range support.
 * To add endpoints: write a class with a static register(Map) like AccountApi, and call it
 * in the static block below.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** An endpoint: gets the parsed request, returns the reply. Runs holding the state lock. */
    public interface Endpoint {
        Reply handle(Request r) throws Exception;
    }

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8380;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT + "/";

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        AccountApi.register(ENDPOINTS);
        ContentApi.register(ENDPOINTS);
        MeApi.register(ENDPOINTS);
        PageApi.register(ENDPOINTS);
    }

    /** Name of a thread that owns the running server; another class loader's copy (e.g. another
     *  Robolectric sandbox) interrupts it to make that server stop and free the port. */
    private static final String OWNER_THREAD = "backend-" + PORT + "-owner";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Object LOCK = new Object();
    private static final List<String> LOG = new ArrayList<>();
    private static State state;
    private static HttpServer server;
    private static ExecutorService pool;
    private static Thread owner;

    private BackendServer() {
    }

    /** Starts the server unless already running here; loads fresh state from data.json. */
    public static synchronized void start() {
        if (server != null) return;
        stopOtherCopies();
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on " + HOST + ":" + PORT, e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        owner = new Owner(server);
        owner.start();
        log("started on " + BASE_URL);
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        owner.interrupt();
        owner = null;
        log("stopped");
    }

    /** Reloads the state from data.json (users, codes, tokens, uploads all back to the start) and clears the log. */
    public static void reset() {
        State fresh = State.load();
        synchronized (LOCK) {
            state = fresh;
        }
        synchronized (LOG) {
            LOG.clear();
        }
    }

    /** Adds a line to the server's log (kept in memory and printed to stdout). */
    public static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[backend] " + line);
    }

    /** A copy of the log lines since the last reset. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** The last code sent to the phone, read from the log ("code <phone> <code>"), or null. */
    public static String lastCode(String phone) {
        List<String> lines = log();
        String prefix = "code " + phone + " ";
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) return lines.get(i).substring(prefix.length()).trim();
        }
        return null;
    }

    /** Sleeps while its server runs; when interrupted, stops that server if it is still the current one. */
    private static final class Owner extends Thread {
        private final HttpServer mine;

        Owner(HttpServer mine) {
            super(OWNER_THREAD);
            this.mine = mine;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                synchronized (BackendServer.class) {
                    if (server == mine) BackendServer.stop();
                }
            }
        }
    }

    /** Stops a server started by a copy of this class from another class loader. */
    private static void stopOtherCopies() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (OWNER_THREAD.equals(t.getName()) && !(t instanceof Owner)) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/") ? path.substring(1) : path;
            Endpoint ep = ENDPOINTS.get(name);
            if (ep != null) {
                Request r = Request.parse(ex, name);
                Reply reply;
                synchronized (LOCK) {
                    r.state = state;
                    r.user = state.userByToken(r.get("c"));
                    reply = ep.handle(r);
                }
                log(name + " -> " + reply.status + " " + reply.msg);
                send(ex, reply.httpCode, reply.contentType(), reply.body());
            } else if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else {
                Request.readAll(ex.getRequestBody());
                Reply r = Reply.fail("接口不存在: " + name).code(404);
                send(ex, 404, r.contentType(), r.body());
            }
        } catch (Throwable t) {
            log("error " + ex.getRequestURI() + ": " + t);
            Reply r = Reply.fail("服务器错误").code(500);
            try {
                send(ex, 500, r.contentType(), r.body());
            } catch (IOException ignored) {
                // headers may already be sent
            }
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (LOCK) {
            bytes = state.files.get(path);
        }
        if (bytes == null) {
            Reply r = Reply.fail("文件不存在: " + path).code(404);
            send(ex, 404, r.contentType(), r.body());
            return;
        }
        String type = contentType(path);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, bytes); // no Range (or one we do not handle): the whole file
            return;
        }
        long len = bytes.length, from, to;
        try {
            if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
                from = Math.max(0, len - Long.parseLong(m.group(2)));
                to = len - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            }
        } catch (NumberFormatException e) {
            from = len;
            to = -1;
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
