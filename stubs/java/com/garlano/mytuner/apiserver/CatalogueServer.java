// Stand-in for the radio catalogue API server and the stations' stream hosts (not served): answers ApiClient2's and MetadataApi's endpoints from stubs/data/catalogue.json and streams generated WAV audio with ICY titles.
package com.garlano.mytuner.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (JSON bodies; errors as {"error_code", "error_message"} with the HTTP status):
 * POST /api/v1/devices, POST /api/v1/devices/push-token, GET /api/v1/geolocation,
 * POST /api/v1/home, GET /api/v1/podcasts/top, GET /api/v1/podcasts/{id}[/episodes],
 * POST /api/v1/search, POST /api/v1/search/feedback, POST /api/v1/stats, GET /api/v1/catalogue,
 * GET /api/v1/metadata-api/apps/metadata, GET /streams/{radioId} (redirects to the stream host), GET /media/episodes/{id},
 * GET /images/radios/{id}.png, GET /images/podcasts/{id}.png.
 * Start: java stubs/java/com/garlano/mytuner/apiserver/CatalogueServer.java [port] [catalogue.json] [country]
 * (the stream host listens on port + 1).
 */
public final class CatalogueServer implements AutoCloseable {
    static final int SONG_SECONDS = 20, RATE = 8000, META_INT = 8000;
    static final List<String> TOP_TYPES = List.of("AUTO", "NATIONAL", "NATIONAL3_STATE", "BY_GEOLOCATION_STATE", "STATE3_NATIONAL3_PODCAST3");

    static final Pattern STREAM = Pattern.compile("/streams/(\\d+)(-low)?");

    private final HttpServer server;
    /** The stations' stream host: writes its own response head, so the ICY header names stay in lower case as
     * stream servers send them (com.sun's server capitalises them, and the JVM's HttpURLConnection header map is
     * case-sensitive, unlike Android's). */
    private final ServerSocket streamHost;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> data;
    private final String country;
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, Integer> searches = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> stats = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> searchFeedback = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> pushTokens = Collections.synchronizedList(new ArrayList<>());

    private CatalogueServer(HttpServer server, ServerSocket streamHost, Map<String, Object> data, String country) {
        this.server = server;
        this.streamHost = streamHost;
        this.data = data;
        this.country = country;
    }

    /** Port 0 picks free ports (API and stream host). country: the country code geolocation answers with (null: the first). */
    @SuppressWarnings("unchecked")
    public static CatalogueServer start(int port, Path catalogue, String country) throws IOException {
        Map<String, Object> data = (Map<String, Object>) new Json(Files.readString(catalogue)).value();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CatalogueServer server = new CatalogueServer(http, new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1")), data,
                country != null ? country : (String) s(data, "countries").get(0).get("code"));
        http.createContext("/", server::handle);
        http.setExecutor(server.pool);
        http.start();
        server.pool.execute(server::acceptStreams);
        return server;
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/data/catalogue.json"), args.length > 2 ? args[2] : null);
        System.out.println("Catalogue API at " + s.baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    /** Stats bodies accepted so far. */
    public List<Map<String, Object>> receivedStats() { return stats; }

    /** Search click feedback accepted so far. */
    public List<Map<String, Object>> receivedSearchFeedback() { return searchFeedback; }

    /** Push token registrations accepted so far. */
    public List<Map<String, Object>> receivedPushTokens() { return pushTokens; }

    @Override
    public void close() {
        server.stop(0);
        try { streamHost.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Matcher m;
            if ((m = STREAM.matcher(path)).matches()) {
                radio(Long.parseLong(m.group(1)));
                String raw = ex.getRequestURI().getRawQuery();
                ex.getResponseHeaders().set("Location", host.replaceFirst(":\\d+$", "") + ":" + streamHost.getLocalPort() + path + (raw == null ? "" : "?" + raw));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            if ((m = Pattern.compile("/media/episodes/(\\d+)").matcher(path)).matches()) {
                episode(Long.parseLong(m.group(1)));
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                header(wav, 30 * RATE);
                tone(wav, 30 * RATE, 330, 0);
                ex.getResponseHeaders().set("Content-Type", "audio/wav");
                ex.sendResponseHeaders(200, wav.size());
                try (OutputStream out = ex.getResponseBody()) { wav.writeTo(out); }
                return;
            }
            if ((m = Pattern.compile("/images/(radios|podcasts)/(\\d+)\\.png").matcher(path)).matches()) {
                byId(m.group(1), Long.parseLong(m.group(2)), m.group(1));
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.getHSBColor(Long.parseLong(m.group(2)) * 0.13f, 0.6f, 0.9f));
                g.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
                return;
            }
            Object answer;
            if (method.equals("POST")) {
                Map<String, Object> body = body(ex);
                switch (path) {
                    case "/api/v1/devices": answer = registerDevice(body); break;
                    case "/api/v1/devices/push-token": answer = pushToken(body); break;
                    case "/api/v1/home": answer = home(body, host); break;
                    case "/api/v1/search": answer = search(body, host); break;
                    case "/api/v1/search/feedback": answer = feedback(body); break;
                    case "/api/v1/stats": answer = stats(body); break;
                    default: throw new ApiError(404, "No endpoint " + method + " " + path);
                }
            } else if (method.equals("GET")) {
                if (path.equals("/api/v1/geolocation")) answer = geolocation(q);
                else if (path.equals("/api/v1/podcasts/top")) answer = tops(q, host);
                else if ((m = Pattern.compile("/api/v1/podcasts/(\\d+)(/episodes)?").matcher(path)).matches())
                    answer = m.group(2) == null ? Map.of("podcast", podcastJson(podcast(Long.parseLong(m.group(1))), host, true))
                            : episodes(podcast(Long.parseLong(m.group(1))), host);
                else if (path.equals("/api/v1/catalogue")) answer = catalogue(q, host);
                else if (path.equals("/api/v1/metadata-api/apps/metadata")) answer = metadata(ex, q, host);
                else throw new ApiError(404, "No endpoint " + method + " " + path);
            } else throw new ApiError(405, "Method " + method + " not allowed");
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("error_code", 0);
            json.putAll(asMap(answer));
            send(ex, 200, json);
        } catch (ApiError e) {
            send(ex, e.status, Map.of("error_code", e.status, "error_message", e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, Map.of("error_code", 400, "error_message", "Bad request: " + e));
        }
    }

    // ---- API

    private Object registerDevice(Map<String, Object> b) {
        String app = need(b, "app_codename"), serial = need(b, "serial_number");
        String token = UUID.nameUUIDFromBytes((app + ":" + serial + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
        devices.put(token, app);
        return Map.of("device_token", token);
    }

    private Object pushToken(Map<String, Object> b) {
        device(b);
        need(b, "firebase_push_token");
        pushTokens.add(b);
        return Map.of();
    }

    private Object geolocation(Map<String, String> q) {
        need(q, "app_codename");
        Map<String, Object> c = country(q.getOrDefault("country_code", country));
        return Map.of("country_code", c.get("code"), "latitude", c.get("latitude"), "longitude", c.get("longitude"),
                "geolocation_codes", c.get("geolocation_codes"));
    }

    private Object home(Map<String, Object> b, String host) {
        need(b, "app_codename");
        device(b);
        Map<String, Object> c = country(need(b, "country_code"));
        String type = need(b, "top_type");
        if (!TOP_TYPES.contains(type)) throw new ApiError(400, "Unknown top_type " + type);
        List<Map<String, Object>> national = radiosOf(c), regional = new ArrayList<>();
        for (Map<String, Object> r : national) if (!String.valueOf(r.get("regional_slug")).isEmpty()) regional.add(r);
        List<Map<String, Object>> podcasts = podcastsOf((String) c.get("code"));
        List<Object> top = new ArrayList<>();
        switch (type) {
            case "NATIONAL3_STATE": addRadios(top, national, 3); addRadios(top, regional, 99); break;
            case "BY_GEOLOCATION_STATE": addRadios(top, regional, 99); addRadios(top, national, 99); break;
            case "STATE3_NATIONAL3_PODCAST3":
                addRadios(top, regional, 3); addRadios(top, national, 3);
                for (Map<String, Object> p : podcasts.subList(0, Math.min(3, podcasts.size())))
                    top.add(Map.of("podcast", podcastJson(p, host, false)));
                break;
            default: addRadios(top, national, 99);
        }
        List<Object> list = new ArrayList<>();
        if (!type.equals("STATE3_NATIONAL3_PODCAST3"))
            for (Map<String, Object> p : podcasts) list.add(Map.of("podcast", podcastJson(p, host, false)));
        // the data file's tabs under the app's own keys; a tab's list: the top, the podcasts (no tab without any) or none (the app fills it)
        List<Object> tabs = new ArrayList<>();
        for (Map<String, Object> t : s(data, "home_tabs")) {
            Object kind = t.get("list");
            if ("podcasts".equals(kind) && list.isEmpty()) continue;
            tabs.add(Map.of("key", t.get("key"), "name", String.format((String) t.get("name"), c.get("name")),
                    "list", "top".equals(kind) ? top : "podcasts".equals(kind) ? list : List.of()));
        }
        return Map.of("tabs", tabs);
    }

    private static void addRadios(List<Object> list, List<Map<String, Object>> radios, int max) {
        int start = list.size();
        for (Map<String, Object> r : radios) {
            Map<String, Object> item = Map.of("radio", r.get("id"));
            if (list.size() - start < max && !list.contains(item)) list.add(item);
        }
    }

    private Object tops(Map<String, String> q, String host) {
        Map<String, Object> c = country(need(q, "country_code"));
        List<Object> tops = new ArrayList<>();
        for (Map<String, Object> p : podcastsOf((String) c.get("code"))) {
            Map<String, Object> j = podcastJson(p, host, false);
            j.put("position", tops.size() + 1);
            tops.add(j);
        }
        return Map.of("tops", tops);
    }

    private Object episodes(Map<String, Object> p, String host) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : s(p, "episodes"))
            list.add(Map.of("id", e.get("id"), "rank", list.size() + 1, "title", e.get("title"), "parsed_date", e.get("parsed_date"),
                    "media_url", host + "/media/episodes/" + e.get("id")));
        return Map.of("episodes", list);
    }

    private Object search(Map<String, Object> b, String host) {
        need(b, "app_codename");
        device(b);
        String code = String.valueOf(b.get("country_code"));
        String[] words = need(b, "search_terms").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Map<String, Object>> radios = new ArrayList<>();
        for (Map<String, Object> r : s(data, "radios")) if (!Boolean.TRUE.equals(r.get("hidden")) && matches(words, r.get("name"))) radios.add(r);
        // radios of the asked country first, each group in catalogue order
        radios.sort((x, y) -> Boolean.compare(!countryCodeOf(x).equalsIgnoreCase(code), !countryCodeOf(y).equalsIgnoreCase(code)));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> r : radios)
            results.add(Map.of("type", "radio", "id", r.get("id"), "name", r.get("name"), "artist_name", "", "artwork_url", host + r.get("image")));
        for (Map<String, Object> p : s(data, "podcasts"))
            if (matches(words, p.get("name") + " " + p.get("artist_name")))
                results.add(Map.of("type", "podcast", "id", p.get("id"), "name", p.get("name"), "artist_name", p.get("artist_name"), "artwork_url", host + "/images/podcasts/" + p.get("id") + ".png"));
        String uuid = UUID.randomUUID().toString();
        searches.put(uuid, results.size());
        return Map.of("search_uuid", uuid, "search_results", results);
    }

    private Object feedback(Map<String, Object> b) {
        need(b, "app_codename");
        Integer count = searches.get(need(b, "search_uuid"));
        if (count == null) throw new ApiError(404, "Unknown search_uuid");
        long position = num(b, "clicked_result_number");
        if (position < 1 || position > count) throw new ApiError(400, "clicked_result_number out of 1.." + count);
        String type = need(b, "clicked_object_type");
        long id = num(b, "clicked_object_id");
        if (type.equals("radio")) radio(id);
        else if (type.equals("podcast")) podcast(id);
        else throw new ApiError(400, "Unknown clicked_object_type " + type);
        searchFeedback.add(b);
        return Map.of();
    }

    private Object stats(Map<String, Object> b) {
        need(b, "app_codename");
        device(b);
        Map<String, Object> accepted = new LinkedHashMap<>();
        for (String k : List.of("plays", "songs", "app_usage", "podcasts", "volume_changes")) {
            Object rows = b.get(k);
            if (rows != null && !(rows instanceof List)) throw new ApiError(400, k + " must be a list");
            accepted.put(k, rows == null ? 0 : ((List<?>) rows).size());
        }
        stats.add(b);
        return Map.of("accepted", accepted);
    }

    /** Rows changed after since (seconds), with the server time to ask from next. */
    private Object catalogue(Map<String, String> q, String host) {
        need(q, "app_codename");
        long since = Long.parseLong(need(q, "since"));
        Map<String, Object> out = new LinkedHashMap<>();
        long latest = since;
        for (String table : List.of("countries", "states", "cities", "genres", "radios")) {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> row : s(data, table)) {
                long updated = ((Number) row.get("updated")).longValue();
                if (updated <= since) continue;
                latest = Math.max(latest, updated);
                Map<String, Object> r = new LinkedHashMap<>(row);
                if (table.equals("radios")) {
                    r.remove("songs");
                    r.put("image_url", host + r.remove("image"));
                    List<Object> streams = new ArrayList<>();
                    for (Map<String, Object> st : s(row, "streams")) {
                        Map<String, Object> j = new LinkedHashMap<>(st);
                        j.put("url", host + j.remove("path"));
                        streams.add(j);
                    }
                    r.put("streams", streams);
                }
                rows.add(r);
            }
            out.put(table, rows);
        }
        out.put("server_timestamp", latest);
        return out;
    }

    private Object metadata(HttpExchange ex, Map<String, String> q, String host) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("HMAC " + need(q, "app_codename") + ":")) throw new ApiError(401, "Missing HMAC authorization");
        long time = Long.parseLong(need(q, "time"));
        List<Object> list = new ArrayList<>();
        for (String id : need(q, "radio_ids").split(",")) {
            String title = songAt(radio(Long.parseLong(id.trim())), time);
            String[] parts = title.split(" - ", 2);
            list.add(Map.of("radio_id", Long.parseLong(id.trim()), "no_metadata_available", false, "itunes_song_id", 0, "artwork_url_large", host + radio(Long.parseLong(id.trim())).get("image"),
                    "artist_name", parts[0], "track_name", parts.length > 1 ? parts[1] : "", "preview_url", "", "metadata", title));
        }
        return Map.of("radios_metadata", list);
    }

    // ---- audio

    private void acceptStreams() {
        while (!streamHost.isClosed()) {
            try {
                Socket socket = streamHost.accept();
                pool.execute(() -> serveStream(socket));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /** One HTTP/1.0 stream request: GET /streams/{radioId}[-low][?seconds=N]; an unknown radio gets 404. */
    private void serveStream(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            boolean icy = false;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
                icy |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            URI uri = URI.create(request.length > 1 ? request[1] : "/");
            Matcher m = STREAM.matcher(uri.getPath());
            Map<String, Object> radio = null;
            try { if (m.matches()) radio = radio(Long.parseLong(m.group(1))); } catch (ApiError ignored) { }
            OutputStream out = socket.getOutputStream();
            if (radio == null) out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            else stream(out, radio, query(uri.getRawQuery()), icy);
        } catch (IOException | RuntimeException e) {
            // the player hung up, or a bad request line
        }
    }

    /** WAV (8 kHz mono 16 bit) of a tone per song; with "Icy-MetaData: 1" an ICY title block every META_INT bytes. */
    private void stream(OutputStream socket, Map<String, Object> radio, Map<String, String> q, boolean icy) throws IOException {
        int seconds = Math.min(600, Integer.parseInt(q.getOrDefault("seconds", "60")));
        long start = System.currentTimeMillis() / 1000;
        socket.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: " + radio.get("name") + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        header(audio, seconds * RATE);
        List<?> songs = (List<?>) radio.get("songs");
        int base = 200 + 10 * ((Number) radio.get("id")).intValue();
        for (int t = 0; t < seconds; t++) tone(audio, RATE, base + 60 * songs.indexOf(songAt(radio, start + t)), t * RATE);
        byte[] wav = audio.toByteArray();
        try (OutputStream out = socket) {
            for (int off = 0; off < wav.length; off += META_INT) {
                out.write(wav, off, Math.min(META_INT, wav.length - off));
                if (!icy || off + META_INT > wav.length) continue;
                long at = start + (off + META_INT) / (2L * RATE);
                byte[] meta = ("StreamTitle='" + songAt(radio, at).replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (meta.length + 15) / 16;
                out.write(blocks);
                out.write(meta);
                out.write(new byte[blocks * 16 - meta.length]);
            }
        }
    }

    /** Header of a WAV file of 8 kHz mono 16 bit PCM. */
    private static void header(ByteArrayOutputStream out, int samples) {
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, RATE, 4); le(out, RATE * 2, 4); le(out, 2, 2); le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples * 2, 4);
    }

    /** A sine tone; from is the sample number in the stream, for a continuous phase. */
    private static void tone(ByteArrayOutputStream out, int samples, int hz, int from) {
        for (int i = from; i < from + samples; i++) le(out, (int) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000), 2);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }

    private static String songAt(Map<String, Object> radio, long epochSeconds) {
        List<?> songs = (List<?>) radio.get("songs");
        return (String) songs.get((int) ((epochSeconds / SONG_SECONDS) % songs.size()));
    }

    // ---- catalogue lookups

    private Map<String, Object> radio(long id) { return byId("radios", id, "radio"); }

    private Map<String, Object> podcast(long id) { return byId("podcasts", id, "podcast"); }

    private Map<String, Object> episode(long id) {
        for (Map<String, Object> p : s(data, "podcasts"))
            for (Map<String, Object> e : s(p, "episodes")) if (((Number) e.get("id")).longValue() == id) return e;
        throw new ApiError(404, "No episode " + id);
    }

    private Map<String, Object> byId(String table, long id, String what) {
        for (Map<String, Object> row : s(data, table)) if (((Number) row.get("id")).longValue() == id) return row;
        throw new ApiError(404, "No " + what + " " + id);
    }

    private Map<String, Object> country(String code) {
        for (Map<String, Object> c : s(data, "countries")) if (((String) c.get("code")).equalsIgnoreCase(code)) return c;
        throw new ApiError(404, "No country " + code);
    }

    private String countryCodeOf(Map<String, Object> radio) {
        return (String) byId("countries", ((Number) radio.get("country")).longValue(), "country").get("code");
    }

    private List<Map<String, Object>> radiosOf(Map<String, Object> country) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s(data, "radios"))
            if (r.get("country").equals(country.get("id")) && !Boolean.TRUE.equals(r.get("hidden"))) out.add(r);
        out.sort((x, y) -> Long.compare(((Number) x.get("ord")).longValue(), ((Number) y.get("ord")).longValue()));
        return out;
    }

    private List<Map<String, Object>> podcastsOf(String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : s(data, "podcasts")) if (((List<?>) p.get("countries")).contains(code)) out.add(p);
        return out;
    }

    private static Map<String, Object> podcastJson(Map<String, Object> p, String host, boolean details) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("podcast_id", p.get("id"));
        j.put("name", p.get("name"));
        j.put("artist_name", p.get("artist_name"));
        j.put("artwork_url", host + "/images/podcasts/" + p.get("id") + ".png");
        if (details) j.put("description", p.get("description"));
        return j;
    }

    private void device(Map<String, Object> b) {
        String token = need(b, "device_token");
        if (!devices.containsKey(token)) throw new ApiError(401, "Unknown device_token");
    }

    private static boolean matches(String[] words, Object text) {
        String t = String.valueOf(text).toLowerCase(Locale.ROOT);
        for (String w : words) if (!t.contains(w)) return false;
        return true;
    }

    // ---- plumbing

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> s(Map<String, Object> m, String key) { return (List<Map<String, Object>>) m.get(key); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) { return (Map<String, Object>) o; }

    private static String need(Map<String, ?> m, String key) {
        Object v = m.get(key);
        if (v == null || String.valueOf(v).isBlank()) throw new ApiError(400, "Missing " + key);
        return String.valueOf(v);
    }

    private static long num(Map<String, ?> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof Number)) throw new ApiError(400, "Missing number " + key);
        return ((Number) v).longValue();
    }

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        Object v = new Json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
        if (!(v instanceof Map)) throw new ApiError(400, "Body must be a JSON object");
        return asMap(v);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Minimal JSON reader (objects, arrays, strings, numbers as Long/Double, booleans, null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            if (i >= s.length()) throw new ApiError(400, "Empty JSON");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = (String) value(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new ApiError(400, "Bad JSON at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new ApiError(400, "Bad JSON at " + i);
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        char e = s.charAt(++i);
                        if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                        else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.parseBoolean(t);
            if (t.equals("null")) return null;
            return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private void expect(char c) { if (s.charAt(i++) != c) throw new ApiError(400, "Expected " + c + " at " + i); }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Number || o instanceof Boolean) return o.toString();
            if (o instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return b.append('}').toString();
            }
            if (o instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object v : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(write(v));
                return b.append(']').toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
