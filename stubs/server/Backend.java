/*
 * Working replacement of the app's backend (a stand-in, see README): a small HTTP server on the JDK's
 * com.sun.net.httpserver. Every call is /<GetData method name>?<named parameters>, a GET, a form POST
 * (whose body adds parameters) or, for UserPhoto, a multipart POST; the reply is {"verification":bool,"total":int,"error":String,"data":[...]}. State lives
 * in memory, seeded from data.json beside this file; Accounts, Goods, Orders and Articles register the
 * routes. Images are solid-colour PNG placeholders made here (/img/<name>.png) and uploaded avatars
 * (/upload/<name>). Run: main(port), or start(0) in-process for a free port.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class Backend {

    /** One answer: the envelope the app reads as MsgBean. */
    public static class Reply {
        boolean verification;
        int total;
        String error = "";
        Object data = new JSONArray();

        static Reply ok(Object data) {
            Reply r = new Reply();
            r.verification = true;
            r.data = data;
            r.total = data instanceof List ? ((List<?>) data).size() : 1;
            return r;
        }

        /** verification false: most screens then stay silent, a few show the error. */
        static Reply fail(String error) {
            Reply r = new Reply();
            r.error = error;
            return r;
        }

        /** An action that worked: verification true, total 1, the text to show in error. */
        static Reply done(String text) {
            return ok(new JSONArray()).total(1).error(text);
        }

        /** An action refused: verification true, total 0, the reason in error. */
        static Reply no(String text) {
            return ok(new JSONArray()).total(0).error(text);
        }

        Reply total(int total) {
            this.total = total;
            return this;
        }

        Reply error(String error) {
            this.error = error;
            return this;
        }
    }

    /** A request's named parameters (and, for a multipart POST, the file sent). */
    public static class Params {
        final Map<String, String> map;
        byte[] file;
        /** This server's address as the request named it (what HOST becomes in the reply). */
        String base;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String str(String name) {
            String v = map.get(name);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int num(String name, int fallback) {
            try {
                return (int) Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        double dbl(String name, double fallback) {
            try {
                return Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** Placeholder in stored texts for this server's own address; filled in per reply from the Host. */
    static final String HOST = "{HOST}";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final JSONObject seed;
    final Map<String, Function<Params, Reply>> routes = new HashMap<>();
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The SMS stand-in: the last code texted to each mobile (its phone's inbox; the tests read it there). */
    public static final Map<String, String> SMS = new java.util.concurrent.ConcurrentHashMap<>();
    HttpServer http;

    Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Articles.register(this);
        Accounts.register(this);
        Goods.register(this);
        Orders.register(this);
    }

    /** The live list under that name (seeded from data.json, or new and empty). */
    JSONArray list(String name) {
        JSONArray a = seed.getJSONArray(name);
        if (a == null) seed.put(name, a = new JSONArray());
        return a;
    }

    /** A new object from name, value, name, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray arr(Object... items) {
        return new JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList(items)));
    }

    /** Rows whose field equals the value. */
    static JSONArray where(JSONArray rows, String field, Object value) {
        JSONArray out = new JSONArray();
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** The first row of the list whose field equals the value, or null. */
    JSONObject one(String list, String field, Object value) {
        JSONArray rows = where(list(list), field, value);
        return rows.isEmpty() ? null : rows.getJSONObject(0);
    }

    /** The next free id of the list's id field. */
    int nextId(String list, String field) {
        int max = 0;
        for (Object o : list(list)) max = Math.max(max, ((JSONObject) o).getIntValue(field));
        return max + 1;
    }

    /** The user named by the request's uid, or null. */
    JSONObject user(Params p) {
        return one("users", "uid", p.num("uid", -1));
    }

    /** Rows sorted newest first by the int field. */
    static JSONArray newest(JSONArray rows, String field) {
        JSONArray out = new JSONArray(rows);
        out.sort(Comparator.comparingInt(o -> -((JSONObject) o).getIntValue(field)));
        return out;
    }

    /** One page of rows; pagesize 0 means all. */
    static Reply page(JSONArray rows, Params p) {
        int size = p.num("pagesize", 0), page = Math.max(1, p.num("page", 1));
        if (size <= 0) return Reply.ok(rows);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.add(rows.get(i));
        return Reply.ok(out).total(rows.size());
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A time this many days from now, "yyyy-MM-dd HH:mm:ss". */
    static String days(double d) {
        return LocalDateTime.now().plusMinutes((long) (d * 1440)).format(TIME);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The URL of a placeholder image of this server. */
    static String img(String name) {
        return HOST + "/img/" + name + ".png";
    }

    /** Starts the server on the port (0 = a free one) and returns it; port() tells which. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.http.createContext("/", b::handle);
        b.http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        b.http.start();
        return b;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), query);
        Params params = new Params(query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), query);
        } else if (ex.getRequestMethod().equals("POST")) {
            params.file = upload(ex);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        params.base = base;
        Function<Params, Reply> route = routes.get(name);
        byte[] body;
        int status = 200;
        if (name.startsWith("img/")) {
            body = png(name, params);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (name.startsWith("upload/") && files.containsKey(name)) {
            body = files.get(name);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else if (route == null) {
            status = 404;
            body = ("no such call: " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            Reply r;
            synchronized (this) {
                r = route.apply(params);
            }
            JSONObject json = new JSONObject(true);
            json.put("verification", r.verification);
            json.put("total", r.total);
            json.put("error", r.error);
            json.put("data", r.data);
            body = JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect)
                    .replace(HOST, base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the pairs of a query or of a form POST's body to the parameters. */
    static void form(String raw, Map<String, String> query) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The file of a multipart POST (its first part with a body), or the whole body otherwise. */
    static byte[] upload(HttpExchange ex) throws IOException {
        byte[] all = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return all;
        String text = new String(all, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        int part = text.indexOf("filename=");
        if (part < 0) part = text.indexOf(boundary);
        int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) return new byte[0];
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A solid-colour PNG, its colour from the name, its size from w and h (default 200x200). */
    byte[] png(String name, Params p) {
        int w = Math.min(800, Math.max(1, p.num("w", 200))), h = Math.min(800, Math.max(1, p.num("h", 200)));
        String key = name + "@" + w + "x" + h;
        return files.computeIfAbsent(key, k -> {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("backend replacement on http://127.0.0.1:" + b.port() + "/");
    }
}
