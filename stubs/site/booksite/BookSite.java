/*
 * Stand-in for the book sites that book sources read (the real sites can't be had): a small site on
 * a loopback port that serves the books of stubs/site/books.json as pages for each source type
 * (TEXT chapters, CARTOON image lists, VIDEO and LIVE media, WEB pages), laid out for the rules of
 * the sources that the app-server stand-in hands out (stubs/server/data/sources.json). Tests can
 * hold its segment requests (a download caught running) and lose a media file (a download failing).
 */
package booksite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSite {
    /** An 8x8 solid PNG, served for every image. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPwmvAIK2IYWhIAOU1vAccFRq8AAAAASUVORK5CYII=");

    private final JsonObject catalogue;
    private final List<String> requests = new ArrayList<>();
    private HttpServer http;
    /** Segment requests wait while this is closed: a test holds a download running (hold()). */
    private volatile java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(0);
    /** Media names answered 404, as a site that lost them (a download that fails). */
    private final java.util.Set<String> missing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public BookSite(Path catalogue) throws IOException {
        this.catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public BookSite() throws IOException {
        this(Paths.get("stubs/site/books.json"));
    }

    public BookSite start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        // A thread per request, so that a held segment keeps no other request waiting.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "booksite");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        held.countDown();
        if (http != null) http.stop(0);
    }

    /** Holds every segment (.ts) request from now until the returned latch is counted down. */
    public java.util.concurrent.CountDownLatch hold() {
        return held = new java.util.concurrent.CountDownLatch(1);
    }

    /** Answers the media name (e.g. "summer-1.m3u8") with 404 while lost is true. */
    public void lose(String media, boolean lost) {
        if (lost) missing.add(media);
        else missing.remove(media);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
        }
        byte[] body;
        String type = "text/html; charset=utf-8";
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("img")) {
            body = PNG;
            type = "image/png";
        } else if (parts[0].equals("media")) {
            body = media(parts[1]);
            if (missing.contains(parts[1]) || body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            try {
                if (parts[1].endsWith(".ts")) held.await(60, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            type = parts[1].endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t";
        } else {
            String html = page(parts, query);
            if (html == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page of /{type}/search, /{type}/find/{kind}, /{type}/book/{id}[/toc|/c/{n}], or null. */
    private String page(String[] parts, Map<String, String> query) {
        if (parts.length < 2) return null;
        String t = parts[0];
        int page = query.containsKey("p") ? Integer.parseInt(query.get("p")) : 1;
        if (parts[1].equals("search")) {
            String q = query.getOrDefault("q", "");
            return list(t, page, b -> str(b, "name").contains(q) || str(b, "author").contains(q));
        }
        if (parts[1].equals("find") && parts.length == 3) {
            return list(t, page, b -> str(b, "kind").equals(parts[2]));
        }
        if (!parts[1].equals("book") || parts.length < 3) return null;
        JsonObject book = book(t, parts[2]);
        if (book == null) return null;
        String at = "/" + t + "/book/" + parts[2];
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (parts.length == 3) {
            return "<h1>" + str(book, "name") + "</h1><span class='author'>" + str(book, "author") + "</span>"
                    + "<img class='cover' src='/img/" + t + "-" + parts[2] + ".png'>"
                    + "<p class='intro'>" + str(book, "intro") + "</p><a id='toc' href='" + at + "/toc'>目录</a>";
        }
        if (parts[3].equals("toc")) {
            StringBuilder toc = new StringBuilder("<ul>");
            for (int i = 0; i < chapters.size(); i++) {
                toc.append("<li><a href='").append(at).append("/c/").append(i + 1).append("'>")
                        .append(str(chapters.get(i).getAsJsonObject(), "title")).append("</a></li>");
            }
            return toc.append("</ul>").toString();
        }
        int n = parts.length == 5 && parts[3].equals("c") ? Integer.parseInt(parts[4]) : 0;
        if (n < 1 || n > chapters.size()) return null;
        JsonObject chapter = chapters.get(n - 1).getAsJsonObject();
        if (chapter.has("images")) {
            StringBuilder pics = new StringBuilder("<div class='pics'>");
            for (JsonElement image : chapter.getAsJsonArray("images")) {
                pics.append("<img src='/img/").append(image.getAsString()).append("'>");
            }
            return pics.append("</div>").toString();
        }
        if (chapter.has("media")) {
            return "<video src='/media/" + str(chapter, "media") + "'></video>";
        }
        return "<h2>" + str(chapter, "title") + "</h2><div id='content'>"
                + str(chapter, "text").replace("\n", "<br>") + "</div>";
    }

    private interface Filter {
        boolean test(JsonObject book);
    }

    /** A list page: only page 1 has books. */
    private String list(String t, int page, Filter filter) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : catalogue.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (page != 1 || !str(b, "type").equalsIgnoreCase(t) || !filter.test(b)) continue;
            JsonArray chapters = b.getAsJsonArray("chapters");
            String id = str(b, "id");
            out.append("<div class='item'><a class='n' href='/").append(t).append("/book/").append(id).append("'>")
                    .append(str(b, "name")).append("</a><span class='a'>").append(str(b, "author"))
                    .append("</span><span class='k'>").append(catalogue.getAsJsonObject("kinds").get(str(b, "kind")).getAsString())
                    .append("</span><span class='l'>").append(str(chapters.get(chapters.size() - 1).getAsJsonObject(), "title"))
                    .append("</span><p class='i'>").append(str(b, "intro"))
                    .append("</p><img src='/img/").append(t).append("-").append(id).append(".png'></div>");
        }
        return out.toString();
    }

    private JsonObject book(String t, String id) {
        for (JsonElement e : catalogue.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "type").equalsIgnoreCase(t) && str(b, "id").equals(id)) return b;
        }
        return null;
    }

    /** Segments in each HLS playlist. */
    static final int SEGMENTS = 3;

    /**
     * A media file: an HLS playlist of SEGMENTS two-second segments for .m3u8 (name-0.ts, ...), a
     * two-second MPEG-TS file for .ts (a segment, or a whole episode played as one file), else null.
     */
    private static byte[] media(String name) {
        if (name.endsWith(".m3u8")) {
            String base = name.substring(0, name.length() - 5);
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
            for (int i = 0; i < SEGMENTS; i++) list.append("#EXTINF:2.0,\n").append(base).append('-').append(i).append(".ts\n");
            return list.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        return name.endsWith(".ts") ? segment() : null;
    }

    /**
     * An MPEG-TS file of five packets: the program table (PAT) naming program 1 at PID 0x1000, that
     * program's table (PMT) with no streams and its clock (PCR) on PID 0x100, and three packets of
     * that clock at 0, 1 and 2 seconds (a player reads the file's duration from them; in HLS it finds
     * only its timed-metadata track). No picture or sound.
     */
    private static byte[] segment() {
        byte[] ts = new byte[188 * 5];
        java.util.Arrays.fill(ts, (byte) 0xFF);
        section(ts, 0, 0x0000, new int[]{0x00, 0xB0, 13, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00});
        section(ts, 188, 0x1000, new int[]{0x02, 0xB0, 13, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00});
        for (int at = 376, second = 0; at < ts.length; at += 188, second++) {
            long pcr = 90000L * second; // the clock's 33-bit base counts 90 kHz
            byte[] packet = {0x47, 0x01, 0x00, 0x20, (byte) 183, 0x10, (byte) (pcr >> 25), (byte) (pcr >> 17),
                    (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (pcr << 7 | 0x7E), 0x00};
            System.arraycopy(packet, 0, ts, at, packet.length);
        }
        return ts;
    }

    /** A packet at offset on pid holding one table section, closed by its CRC-32 (MPEG-2). */
    private static void section(byte[] ts, int offset, int pid, int[] section) {
        ts[offset] = 0x47;
        ts[offset + 1] = (byte) (0x40 | pid >> 8);
        ts[offset + 2] = (byte) pid;
        ts[offset + 3] = 0x10;
        ts[offset + 4] = 0;
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length; i++) {
            ts[offset + 5 + i] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) ts[offset + 5 + section.length + i] = (byte) (crc >>> 24 - 8 * i);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }
}
