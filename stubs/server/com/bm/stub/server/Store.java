/* Part of the stand-in server (see StandInServer): its state, seeded from seed.json, and its files. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {

    /** Where the server is reached from the app; links it hands out start with it. */
    public static final String BASE = "http://app.melodyhub.example:23388/files/";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final JsonObject settings;
    private int nextId = 1000;

    public Store(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                JsonObject o = row.getAsJsonObject();
                // "ago" (minutes) in the seed becomes the row's time
                if (o.has("ago")) o.addProperty("time", now - o.remove("ago").getAsLong() * 60000);
                rows.add(o);
            }
            tables.put(e.getKey(), rows);
        }
        for (JsonObject song : table("songs")) {
            String id = s(song, "songId");
            if (!song.has("songCoverLink")) song.addProperty("songCoverLink", BASE + "covers/song" + id + ".png");
            if (!song.has("checkCategoryId")) song.addProperty("checkCategoryId", "2");
            song.addProperty("songSize", tone(id).length);
            song.addProperty("songTime", 2);
            if (!song.has("downloadChecked")) song.addProperty("downloadChecked", 1);
        }
        for (JsonObject list : table("songlists")) {
            if (!list.has("songlistCoverLink")) list.addProperty("songlistCoverLink", BASE + "covers/list" + s(list, "songlistId") + ".png");
            if (!list.has("songlistOpenChecked")) list.addProperty("songlistOpenChecked", "1");
        }
        for (JsonObject user : new ArrayList<>(table("users"))) likedList(s(user, "userId"));
    }

    /** Each user has one "我喜欢的音乐" list (category 0) whose songs are the user's favourites. */
    public void likedList(String userId) {
        for (JsonObject l : where("songlists", "userId", userId)) if ("0".equals(s(l, "songlistCategoryId"))) return;
        JsonObject l = new JsonObject();
        l.addProperty("songlistId", newId());
        l.addProperty("userId", userId);
        l.addProperty("songlistTitle", "我喜欢的音乐");
        l.addProperty("songlistlDescription", "");
        l.addProperty("songlistCategoryId", "0");
        l.addProperty("songlistCoverLink", BASE + "covers/liked.png");
        l.addProperty("songlistOpenChecked", "0");
        l.addProperty("songlistPlayCount", 0);
        l.addProperty("time", System.currentTimeMillis());
        table("songlists").add(0, l);
    }

    /** A field as a string, or null. */
    public static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static long time(JsonObject o) {
        return o.has("time") ? o.get("time").getAsLong() : 0;
    }

    public static String date(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
    }

    /** Rows newest first. */
    public static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(time(b), time(a)));
        return out;
    }

    /** One page of rows, by pageIndex or currentPage (from 1) and pageSize, or by startIndex where sent. */
    public static List<JsonObject> page(List<JsonObject> rows, StandInServer.Req r) {
        int size = r.num("pageSize", rows.size());
        int from = r.get("startIndex") != null ? r.num("startIndex", 0)
                : (Math.max(1, r.num("pageIndex", r.num("currentPage", 1))) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + Math.max(size, 0), rows.size()));
    }

    public JsonObject row(String table, String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        o.addProperty("time", System.currentTimeMillis());
        table(table).add(o);
        return o;
    }

    /** Rows of a table whose fields hold all the given values. */
    public List<JsonObject> match(String table, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) {
            boolean ok = true;
            for (int i = 0; i < keyValues.length; i += 2) ok &= keyValues[i + 1] != null && keyValues[i + 1].equals(s(o, keyValues[i]));
            if (ok) out.add(o);
        }
        return out;
    }

    public static Store seeded() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    public JsonObject settings() {
        return settings;
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && value.equals(row.get(key).getAsString())) return row;
        }
        return null;
    }

    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    /** A file the server links: songs/<id>.wav, lyrics/<id>.lrc, covers/<name>.png, or an upload. */
    public byte[] file(String name) {
        JsonObject up = find("uploads", "name", name);
        if (up != null) return java.util.Base64.getDecoder().decode(up.get("bytes").getAsString());
        if (name.startsWith("songs/") && name.endsWith(".wav")) {
            return find("songs", "songId", stem(name)) == null ? null : tone(stem(name));
        }
        if (name.startsWith("lyrics/") && name.endsWith(".lrc")) {
            JsonObject song = find("songs", "songId", stem(name));
            return song == null || !song.has("lyric") ? null : song.get("lyric").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (name.startsWith("covers/") && name.endsWith(".png")) {
            return square(stem(name).hashCode());
        }
        if (name.equals("greeting.wav")) return tone("0");
        if (name.startsWith("pages/") || name.startsWith("share/")) {
            return ("<html><head><meta charset=\"utf-8\"></head><body><h3>咕噜吧啦</h3><p>" + name + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (name.endsWith(".apk")) return ("update " + name).getBytes(StandardCharsets.UTF_8);
        return null;
    }

    /** Keeps an uploaded file and gives the link it is served under. */
    public String keep(String name, byte[] bytes) {
        JsonObject up = new JsonObject();
        up.addProperty("name", name);
        up.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(bytes));
        table("uploads").add(up);
        return BASE + name;
    }

    private static String stem(String name) {
        return name.substring(name.indexOf('/') + 1, name.lastIndexOf('.'));
    }

    /** Two seconds of a sine tone (16-bit mono WAV), its pitch from the id. */
    static byte[] tone(String id) {
        int rate = 8000, samples = rate * 2;
        double freq = 220 + Math.abs(id.hashCode() % 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF"); writeInt(out, 36 + samples * 2); writeAscii(out, "WAVE");
        writeAscii(out, "fmt "); writeInt(out, 16); writeShort(out, 1); writeShort(out, 1);
        writeInt(out, rate); writeInt(out, rate * 2); writeShort(out, 2); writeShort(out, 16);
        writeAscii(out, "data"); writeInt(out, samples * 2);
        for (int i = 0; i < samples; i++) writeShort(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return out.toByteArray();
    }

    /** A plain square of one colour: a placeholder cover. */
    static byte[] square(int seed) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, 4);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, v >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
