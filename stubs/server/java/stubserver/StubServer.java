package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's HTTP server (the hosts api.example, stock.recommend.example, 203.0.113.10 and
 * ichart.yahoo.com): the endpoints the app calls, the files it downloads and the web pages it opens, served
 * from the data files under {@code stub.data} and the state kept under {@code stub.state}.
 * <p>
 * It answers both proxied requests (absolute URI in the request line) and plain ones and routes by path only.
 * System properties: {@code stub.data} (default stubs/server/data), {@code stub.state} (default
 * target/server-state), {@code stub.port} (default 80), {@code stub.newVersion} ("true": version.php reports a
 * newer version than the app's).
 */
public final class StubServer {

    /** A parsed request. */
    static final class Req {
        String method, path, route, host;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Raw notFound() {
            return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final String API = "http://api.example/RecommendStock/v3.5/";
    static final String COMMON = "http://api.example/RecommendStock/common/";
    static final String FILES = "http://api.example/RecommendStock/files/";

    final Map<String, Handler> routes = new LinkedHashMap<>();
    final Path data;
    final Store store;
    final Market market;
    final Map<String, Object> config;
    final boolean newVersion;

    StubServer(Path data, Path state, boolean newVersion) throws IOException {
        this.data = data;
        this.store = new Store(state);
        this.market = new Market(data);
        this.config = Json.map(Json.parse(Files.readString(data.resolve("config.json"), StandardCharsets.UTF_8)));
        this.newVersion = newVersion;
        new Accounts(this).register();
        new Quotes(this).register();
        new Boards(this).register();
        new News(this).register();
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
        Path state = Paths.get(System.getProperty("stub.state", "target/server-state"));
        int port = Integer.parseInt(System.getProperty("stub.port", "80"));
        StubServer s = new StubServer(data, state, "true".equals(System.getProperty("stub.newVersion")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("stub server on 127.0.0.1:" + port + " data=" + data.toAbsolutePath() + " state="
                + state.toAbsolutePath());
    }

    /** The route key of a path: the part after the app's base folders. */
    static String route(String path) {
        String[] bases = {"/RecommendStock/v3.5/chartsData/", "/RecommendStock/v3.5/", "/RecommendStock/common/",
                "/PHPMailer-master/", "/news/"};
        for (String b : bases) {
            if (path.startsWith(b)) {
                return path.substring(b.length());
            }
        }
        if (path.startsWith("/RecommendStock/files/")) {
            return "files/" + path.substring("/RecommendStock/files/".length());
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.route);
            if (h == null && r.route.startsWith("files/")) {
                h = routes.get("files/");
            }
            out = h == null ? Raw.notFound() : h.handle(r);
            if (out == null) {
                out = Raw.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Json.obj("sign", "999", "error", String.valueOf(e));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        r.path = uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8);
        r.host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        r.route = route(r.path);
        form(uri.getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(body, ct, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    private static void multipart(byte[] body, String ct, Req r) {
        String boundary = null;
        for (String part : ct.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start + 2, next);
            int sep = part.indexOf("\r\n\r\n");
            String head = sep < 0 ? part : part.substring(0, sep);
            String content = sep < 0 ? "" : part.substring(sep + 4);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (file != null) {
                    if (bytes.length > 0) {
                        r.files.put(name, bytes);
                    }
                } else {
                    r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        String k = key + "=\"";
        int i = head.indexOf("; " + k);
        if (i < 0) {
            return null;
        }
        i += k.length() + 2;
        int e = head.indexOf('"', i);
        return e < 0 ? null : head.substring(i, e);
    }

    // ---- shared helpers for the handler classes ----

    Map<String, Object> info() {
        return Json.map(config.get("info"));
    }

    int maxAlive() {
        try {
            return Integer.parseInt(Json.str(info(), "alive_device_num"));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** The purchase account of a resolved account: the user number or the guest number. */
    static String purchaseAccount(String[] acc) {
        return acc == null ? "" : acc[1];
    }

    /** Whether the account holds an active purchase of the product. */
    boolean holds(String[] acc, String product) {
        return acc != null && store.activePurchase(acc[1], product) != null;
    }

    /** Whether a 6-character code is in the account's watchlist ("1"/"0"). */
    String inList(String[] acc, Market.Stock s) {
        String key = Store.listKey(acc);
        if (key == null || s == null) {
            return "0";
        }
        synchronized (store) {
            return store.watchlist(key).contains(s.code) ? "1" : "0";
        }
    }

    static Raw file(Path p, String type) throws IOException {
        if (!Files.isRegularFile(p)) {
            return Raw.notFound();
        }
        return new Raw(200, type, Files.readAllBytes(p));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;"
                + "line-height:1.6}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}</style>"
                + "</head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static List<Object> list(Object... items) {
        return new java.util.ArrayList<>(java.util.Arrays.asList(items));
    }
}
