/*
 * Working replacement of the app's backend (a stand-in, see README): a small HTTP server on the JDK's
 * com.sun.net.httpserver. Every call is GET /<GetData method name>?<named parameters>; the reply is
 * {"verification":bool,"total":int,"error":String,"data":[...]}. State lives in memory, seeded from
 * data.json beside this file. Run: main(port), or start(0) in-process for a free port.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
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

        static Reply fail(String error) {
            Reply r = new Reply();
            r.error = error;
            return r;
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

    /** A request's named parameters. */
    public static class Params {
        final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String str(String name) {
            String v = map.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int fallback) {
            try {
                return (int) Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        double dbl(String name, double fallback) {
            try {
                return Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    final JSONObject seed;
    final Map<String, Function<Params, Reply>> routes = new HashMap<>();
    HttpServer http;

    Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Articles.register(this);
    }

    /** The seed's list under that name. */
    JSONArray list(String name) {
        JSONArray a = seed.getJSONArray(name);
        return a == null ? new JSONArray() : a;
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

    /** One page of rows; pagesize 0 means all. */
    static Reply page(JSONArray rows, Params p) {
        int size = p.num("pagesize", 0), page = Math.max(1, p.num("page", 1));
        if (size <= 0) return Reply.ok(rows);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.add(rows.get(i));
        return Reply.ok(out).total(rows.size());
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
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Function<Params, Reply> route = routes.get(name);
        byte[] body;
        int status = 200;
        if (route == null) {
            status = 404;
            body = ("no such call: " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            Reply r;
            synchronized (this) {
                r = route.apply(new Params(query));
            }
            JSONObject json = new JSONObject(true);
            json.put("verification", r.verification);
            json.put("total", r.total);
            json.put("error", r.error);
            json.put("data", r.data);
            body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("backend replacement on http://127.0.0.1:" + b.port() + "/");
    }
}
