/*
 * Stand-in for the app's own server (http://app.melodyhub.example:23388/api/...), which can't be had:
 * a small working replacement on 127.0.0.1:23388 with its state in memory, seeded from seed.json
 * beside it. Each path answers from that state, as changed by the requests; it also serves the files
 * it links (song audio, lyrics, covers) under /files/.
 */
package com.bm.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int PORT = 23388;

    /** A request's parameters (query string and form or multipart fields) and its uploaded files. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String key) {
            return params.get(key);
        }

        public String need(String key) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                throw new Fail("缺少参数" + key);
            }
            return v;
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    /** A refusal: its message reaches the app's error callback. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    public interface Route {
        Object handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    /** While a test holds this lock, the files the server links wait to be sent (a stalled connection). */
    public final Object stall = new Object();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public StandInServer(Store store) {
        this.store = store;
        Endpoints.register(this);
        Users.register(this);
        Songs.register(this);
        SongLists.register(this);
        Comments.register(this);
        Messages.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(Store.seeded());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    /** The extras of the push the app's server sends through JPush for a news item (the host delivers it). */
    public String pushed(String systemNewsId) {
        synchronized (store) {
            return Comments.newsView(store, store.find("news", "systemNewsId", systemNewsId), null).toString();
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + PORT);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                synchronized (stall) {
                    // waits here while a test holds the lock
                }
                // image links may carry a size suffix ("cover.png!w400"): the file is the same
                String fileName = path.substring("/files/".length()).replaceFirst("!.*$", "");
                byte[] file;
                synchronized (store) {
                    file = store.file(fileName);
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(fileName));
                return;
            }
            String name = path.replaceFirst("^/api/+", "");
            Route route = routes.get(name);
            if (route == null) {
                send(ex, 404, reply(1, "没有这个接口：" + name, null), "application/json");
                return;
            }
            Req req = parse(ex);
            byte[] body;
            try {
                Object data;
                synchronized (store) {
                    data = route.handle(req);
                }
                body = reply(0, "成功", data);
            } catch (Fail f) {
                body = reply(1, f.getMessage(), null);
            }
            send(ex, 200, body, "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, reply(1, "服务器错误", null), "application/json");
        }
    }

    private static byte[] reply(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".lrc")) return "text/plain;charset=utf-8";
        if (path.endsWith(".html")) return "text/html;charset=utf-8";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "audio/wav";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        decodeForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
