/*
 * Stand-in for the app's backend (the real one can't be had): a small HTTP server on 127.0.0.1 that
 * answers every path the app posts to below <root>/index.php/ with {"success","errorCode","errorMsg",
 * "data"}, and serves the files below <root>/ (the advert images of files/, uploaded avatars).
 * Start: javac -d /tmp/busserver stubs/server/busserver/*.java &&
 *        java -cp /tmp/busserver busserver.BusServer 8805 stubs/server/data.txt
 * The app's reply filter deletes every "null" and "[]", so no reply ever holds them.
 */
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BusServer {
    static final String ROOT = "/qcxbus";
    static final int PAGE_SIZE = 10;

    // 服务端状态（测试可直接读取）
    public final Map<String, Model.User> users = new LinkedHashMap<>();      // 按手机号
    public final Map<String, String> smsCodes = new HashMap<>();             // 手机号 -> 最近一次验证码
    public final Map<String, Model.Line> lines = new LinkedHashMap<>();      // 上下班线
    public final Map<String, Model.Line> customLines = new LinkedHashMap<>(); // 定制班线
    public final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    public final List<Model.Order> orders = new ArrayList<>();
    public final List<Map<String, String>> rents = new ArrayList<>();        // 包车需求及报价
    public final List<Map<String, String>> needs = new ArrayList<>();        // 上下班线申请
    public final List<Map<String, String>> customNeeds = new ArrayList<>();  // 定制班线申请
    public final List<Map<String, String>> evaluations = new ArrayList<>();
    public final List<Map<String, String>> complaints = new ArrayList<>();
    public final List<Map<String, String>> proposals = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();              // 上传的头像，按路径
    public final List<String> ads = new ArrayList<>();
    public double rate;            // 包车每公里价格
    public String protocol = "", share = "";

    final Path filesDir;
    final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private int seq = 10000;

    interface Handler { Object run(Req r) throws Fail; }

    private static class Route {
        final boolean auth; final Handler h;
        Route(boolean auth, Handler h) { this.auth = auth; this.h = h; }
    }

    /** A refusal: sent as success false with this errorCode and errorMsg. */
    static class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** One request: its form params, uploaded files and (on checked paths) the signed-in user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Model.User u;

        String get(String k) { return p.get(k); }

        String req(String k) throws Fail {
            String v = p.get(k);
            if (v == null || v.trim().isEmpty()) throw new Fail(3, "参数错：" + k);
            return v.trim();
        }

        double num(String k) throws Fail {
            try { return Double.parseDouble(req(k)); } catch (NumberFormatException e) { throw new Fail(3, "参数错：" + k); }
        }

        LocalDate date(String k) throws Fail {
            try { return LocalDate.parse(req(k)); } catch (DateTimeParseException e) { throw new Fail(3, "参数错：" + k); }
        }

        /** The page asked for (10 a page), or all when no page is sent; an empty result is refused. */
        List<Object> page(List<?> all) throws Fail {
            List<?> out = all;
            if (p.get("page") != null) {
                int n = (int) num("page");
                out = n < 1 ? List.of() : all.subList(Math.min((n - 1) * PAGE_SIZE, all.size()), Math.min(n * PAGE_SIZE, all.size()));
            }
            if (out.isEmpty()) throw new Fail(99, "暂无数据");
            return new ArrayList<>(out);
        }
    }

    BusServer(Path dataFile) throws IOException {
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        load(dataFile);
        Account.register(this);
        Lines.register(this);
        Orders.register(this);
    }

    public static BusServer start(int port, Path dataFile) throws IOException {
        BusServer s = new BusServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext(ROOT, s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("BusServer on http://127.0.0.1:" + args[0] + ROOT);
    }

    void route(String action, boolean auth, Handler h) {
        routes.put(action, new Route(auth, h));
    }

    // ---------------------------------------------------------------- data file (format: see data.txt)
    private void load(Path file) throws IOException {
        Model.Line last = null;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String s = raw.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            int sp = s.indexOf(' ');
            String kind = s.substring(0, sp), rest = s.substring(sp + 1).trim();
            String[] f = rest.split("\\|");
            switch (kind) {
                case "rate": rate = Double.parseDouble(rest); break;
                case "ad": ads.add(rest); break;
                case "protocol": protocol = rest; break;
                case "share": share = rest; break;
                case "driver":
                    Map<String, String> d = new LinkedHashMap<>();
                    for (int i = 0; i < Model.DRIVER_KEYS.length; i++) d.put(Model.DRIVER_KEYS[i], f[i]);
                    drivers.put(f[0], d);
                    break;
                case "line":
                case "custom":
                    last = new Model.Line(kind.equals("custom"), f);
                    (last.custom ? customLines : lines).put(last.id, last);
                    break;
                case "stop": last.stops.add(new Model.Stop(f)); break;
                default: throw new IOException("unknown line in data file: " + s);
            }
        }
    }

    // ---------------------------------------------------------------- helpers for the handlers
    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String code(Random r, int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(r.nextInt(10));
        return b.toString();
    }

    /** Adds an entry to the user's messages (get_user_remind). */
    void remind(Model.User u, String text) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", next());
        m.put("content", text);
        m.put("time", now());
        u.reminds.add(0, m);
    }

    /** Adds an entry to the user's wallet records: type 1 消费, 2 退款, 3 充值. */
    void water(Model.User u, String type, double amount) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("time", now());
        m.put("money", money(amount));
        m.put("type", type);
        u.water.add(0, m);
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            if (path.startsWith("/index.php/")) {
                Req r = new Req();
                form(r, ex.getRequestURI().getRawQuery());
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0];
                    multipart(r, body, boundary.replace("\"", "").trim());
                } else {
                    form(r, new String(body, StandardCharsets.UTF_8));
                }
                String action = path.substring("/index.php/".length());
                if (action.endsWith("/")) action = action.substring(0, action.length() - 1);
                send(ex, 200, "application/json; charset=utf-8", call(action, r).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data;
                synchronized (this) { data = uploads.get(path); }
                Path f = filesDir.resolve(path.replaceFirst("^/", ""));
                if (data == null && Files.isRegularFile(f)) data = Files.readAllBytes(f);
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                            : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", data);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    /** Runs one path and wraps its result in the reply envelope. */
    synchronized String call(String action, Req r) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Route route = routes.get(action);
            if (route == null) throw new Fail(2, "接口不存在");
            if (route.auth) {
                r.u = users.get(r.get("uid"));
                if (r.u == null || r.u.token == null || !r.u.token.equals(r.get("token"))) {
                    throw new Fail(1, "登录已失效，请重新登录");
                }
            }
            Object data = route.h.run(r);
            reply.put("success", true);
            reply.put("errorCode", 0);
            reply.put("errorMsg", "");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("success", false);
            reply.put("errorCode", f.code);
            reply.put("errorMsg", f.getMessage());
            reply.put("data", "");
        }
        return json(reply);
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            r.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename go to r.files, the others to r.p. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;                 // past the boundary and its CRLF
            int end = indexOf(body, sep, start);
            if (end < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, head + 4, end - 2);   // less the CRLF before the boundary
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file != null) r.files.put(name, content);
            else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            at = end;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON writer
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (e.getValue() == null) continue;            // a missing value is left out, never null
                b.append(sep);
                string(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object x : (Collection<?>) o) {
                b.append(sep);
                write(b, x);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            string(b, String.valueOf(o));
        }
    }

    /** A JSON string; "null" and "[]" inside text are written with an escape so they never appear as such. */
    private static void string(StringBuilder b, String s) {
        StringBuilder t = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') t.append('\\').append(c);
            else if (c < 0x20) t.append(String.format("\\u%04x", (int) c));
            else t.append(c);
        }
        b.append('"').append(t.toString().replace("null", "\\u006eull").replace("[]", "[\\u005d")).append('"');
    }
}
