package com.garlano.player.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Transport over HttpURLConnection (http and https).
 */
public class HttpTransport extends Transport {

    private static final int TIMEOUT_MS = 8000;

    private HttpURLConnection connection;
    private int responseCode = -1;

    @Override
    public void connect() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        responseCode = connection.getResponseCode();
    }

    @Override
    public String getRedirectUrl() {
        if (responseCode < 300 || responseCode >= 400) return null;
        String location = connection.getHeaderField("Location");
        if (location == null) return null;
        try {
            return new URL(url, location).toString();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void close() {
        if (connection != null) connection.disconnect();
    }
}
