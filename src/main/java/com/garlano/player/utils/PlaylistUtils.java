package com.garlano.player.utils;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .m3u, .pls and .asx playlists. The format comes from the URL's extension, else from the
 * content. Entries are resolved against the playlist URL; an entry is "playable" unless it names
 * another playlist (an ASX entryref, or a path ending in a playlist extension).
 */
public final class PlaylistUtils {

    private static final String[] PLAYLIST_EXTENSIONS = {".m3u", ".pls", ".asx"};
    private static final Pattern PLS_ENTRY = Pattern.compile("(?i)^(file|title)(\\d+)\\s*=\\s*(.*)$");
    private static final Pattern ASX_REF = Pattern.compile(
            "(?is)<\\s*(ref|entryref)\\b[^>]*?\\bhref\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private PlaylistUtils() {
    }

    public static Playlist emptyPlaylist(String url) {
        return new Playlist(url);
    }

    public static Playlist parse(String url, InputStream in) throws IOException {
        String content = read(in);
        String format = formatOf(url, content);
        Playlist playlist = new Playlist(url);
        if (format.equals(".pls")) {
            parsePls(playlist, content);
        } else if (format.equals(".asx")) {
            parseAsx(playlist, content);
        } else {
            parseM3u(playlist, content);
        }
        return playlist;
    }

    private static String formatOf(String url, String content) {
        String path = url;
        try {
            String p = URI.create(url).getPath();
            if (p != null) path = p;
        } catch (IllegalArgumentException ignored) {
        }
        String lower = path.toLowerCase(Locale.US);
        for (String extension : PLAYLIST_EXTENSIONS) {
            if (lower.endsWith(extension)) return extension;
        }
        String start = content.trim().toLowerCase(Locale.US);
        if (start.startsWith("[playlist]")) return ".pls";
        if (start.startsWith("<asx")) return ".asx";
        return ".m3u";
    }

    private static void parseM3u(Playlist playlist, String content) {
        String title = null;
        for (String raw : content.split("\r?\n|\r")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#")) {
                if (line.toUpperCase(Locale.US).startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                }
                continue;
            }
            add(playlist, line, title, false);
            title = null;
        }
    }

    private static void parsePls(Playlist playlist, String content) {
        Map<Integer, String> files = new TreeMap<>();
        Map<Integer, String> titles = new TreeMap<>();
        for (String raw : content.split("\r?\n|\r")) {
            Matcher m = PLS_ENTRY.matcher(raw.trim());
            if (!m.matches()) continue;
            int index = Integer.parseInt(m.group(2));
            if (m.group(1).equalsIgnoreCase("file")) {
                files.put(index, m.group(3).trim());
            } else {
                titles.put(index, m.group(3).trim());
            }
        }
        for (Map.Entry<Integer, String> file : files.entrySet()) {
            add(playlist, file.getValue(), titles.get(file.getKey()), false);
        }
    }

    private static void parseAsx(Playlist playlist, String content) {
        Matcher m = ASX_REF.matcher(content);
        while (m.find()) {
            String href = m.group(3) != null ? m.group(3) : m.group(4);
            href = href.trim().replace("&amp;", "&");
            add(playlist, href, null, m.group(1).equalsIgnoreCase("entryref"));
        }
    }

    private static void add(Playlist playlist, String entry, String title, boolean nested) {
        String uri = resolve(playlist.getUrl(), entry);
        PlaylistItem item = new PlaylistItem();
        item.setAttribute("uri", uri);
        if (title != null) item.setAttribute("title", title);
        if (!nested && !namesPlaylist(uri)) item.setAttribute("playable", "true");
        playlist.getItems().add(item);
    }

    private static boolean namesPlaylist(String uri) {
        String path;
        try {
            path = URI.create(uri).getPath();
        } catch (IllegalArgumentException e) {
            path = uri;
        }
        if (path == null) return false;
        for (String extension : PLAYLIST_EXTENSIONS) {
            if (path.toLowerCase(Locale.US).endsWith(extension)) return true;
        }
        return false;
    }

    private static String resolve(String base, String entry) {
        try {
            return URI.create(base).resolve(entry).toString();
        } catch (IllegalArgumentException e) {
            return entry;
        }
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
        }
        if (sb.length() > 0 && sb.charAt(0) == '\uFEFF') sb.deleteCharAt(0);
        return sb.toString();
    }
}
