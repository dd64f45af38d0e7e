package com.garlano.player.transport;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the body of one URL. Redirects are not followed: they are reported by getRedirectUrl.
 */
public abstract class Transport implements Closeable {

    protected URL url;

    public void setUrl(URL url) {
        this.url = url;
    }

    public abstract void connect() throws IOException;

    /** The absolute target of a redirect response, or null. */
    public abstract String getRedirectUrl();

    public abstract boolean isSuccessful();

    public abstract InputStream getInputStream() throws IOException;

    public static void closeQuietly(Transport transport) {
        if (transport == null) return;
        try {
            transport.close();
        } catch (IOException ignored) {
        }
    }
}
