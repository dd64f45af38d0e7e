package com.bradania.android.sdk.playback;

import android.util.Base64;

import com.bradania.android.sdk.Public.EDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NetworkUtils {

    /**
     * Compress a string using gzip compression method.
     *
     * @return base64 compressed string, "" for null or empty input, or '|ERROR=' followed by the message on error
     */
    public static String compress(String uncompressedText) {
        try {
            if (uncompressedText == null || uncompressedText.isEmpty()) {
                return "";
            }
            // close() must come before toByteArray so the gzip trailer is written; otherwise the
            // output is truncated.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gs = new GZIPOutputStream(os);
            gs.write(uncompressedText.getBytes("UTF-8"));
            gs.close();
            byte[] compressed = os.toByteArray();
            os.close();
            // NO_WRAP yields one line with no newlines. The DEFAULT flag used in decompress
            // accepts this form.
            return Base64.encodeToString(compressed, Base64.NO_WRAP);
        } catch (Exception e) {
            EDebug.l(e, "compress");
            // Error results carry this prefix instead of Base64, so callers can tell them apart.
            return "|ERROR=" + e.getMessage();
        }
    }

    /**
     * Decompress a gzip base64 string to string
     *
     * @return decompressed string, "" for null or empty input, or '|ERROR=' followed by the message on error
     */
    public static String decompress(String base64CompressedString) {

        try {
            if (base64CompressedString == null || base64CompressedString.isEmpty()) {
                return "";
            }
            byte[] iStream = Base64.decode(base64CompressedString, Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(iStream);
            GZIPInputStream gis = new GZIPInputStream(bais, 32);

            ByteArrayOutputStream outStr = new ByteArrayOutputStream();
            byte[] buffer = new byte[32];

            int len = 0;
            while ((len = gis.read(buffer)) != -1) {
                outStr.write(buffer, 0, len);
            }
            gis.close();
            bais.close();
            return outStr.toString("UTF-8");

        } catch (Exception e) {
            EDebug.l(e, "decompress");
            return "|ERROR=" + e.getMessage();
        }
    }

    /**
     * Compress from stream to a base64 string using gzip compression
     *
     * @return base64 compressed string, or '|ERROR=' followed by the message on error
     */
    public static String compressStream(ByteArrayOutputStream inputStream) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gs = new GZIPOutputStream(os);
            gs.write(inputStream.toByteArray());
            gs.close();
            byte[] compressed = os.toByteArray();
            os.close();
            return Base64.encodeToString(compressed, Base64.NO_WRAP);
        } catch (Exception e) {
            EDebug.l(e, "compress");
            return "|ERROR=" + e.getMessage();
        }
    }

    /**
     * Estimates the header size as "Key: value\r\n" per value, plus the blank line at the end. The
     * status line has a null key and is skipped. One header "Server: x" gives 6+2+1+2 = 11, so the
     * result is 13. Returns -1 on any exception.
     */
    public static int getResponseHeadersSize(HttpURLConnection con) {
        int headerBytes = 0;
        try {

            for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {

                String key = header.getKey();
                if (key == null) {
                    continue;
                }

                for (String value : header.getValue()) {
                    // + 2 for ': ' and + 2 for '\r\n'
                    headerBytes = headerBytes + key.length() + 2 + value.length() + 2;
                }
            }
            return headerBytes + 2; // trailing '\r\n'
        } catch (Exception e) {
            EDebug.l(e, "GetResponseHeadersSize");
            return -1;
        }
    }

    /**
     * Uses the same "Key: value\r\n" estimate as the response-header size. Any exception from
     * reading the request properties returns -1.
     */
    public static int getRequestHeadersSize(HttpURLConnection con) {
        int headerBytes = 0;
        try {
            for (Map.Entry<String, List<String>> header : con.getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    // + 2 for ': ' and + 2 for '\r\n'
                    headerBytes = headerBytes + header.getKey().length() + 2 + value.length() + 2;
                }
            }
            return headerBytes + 2; // trailing '\r\n'
        } catch (Exception e) {
            EDebug.l(e, "GetRequestHeadersSize");
            return -1;
        }
    }

    public static String getDnsResolverIp() {
        String sDnsIP = "";
        // Expected response: {"dns": {"geo": "...","ip": "203.0.113.10"}}
        try {
            String response = PhoneStateHelper.fetchText("https://edns.ip-api.com/json", 4096L);

            if (!response.isEmpty() && response.contains("\"dns\"")) {
                if (response.contains("\"ip\": \"")) {
                    int first = response.lastIndexOf("\"ip\": \"");
                    int last = response.lastIndexOf("\"");
                    sDnsIP = response.substring(first + 7, last);
                }
            }
        } catch (Exception e) {
            EDebug.l(e, "GetDNSResolverIP");
        }
        return sDnsIP;
    }

}
