/*
 * Opens connections through the parent factory and gives each HTTPS connection a TlsSocketFactory
 * for its TLS sockets.
 */
package com.cyleren;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public final class TlsTrustingConnection extends ConnectionFactory {

    public TlsTrustingConnection(ConnectionTarget url) {
        super(url);
    }

    @Override
    public HttpURLConnection openConnection() {
        // The cast needs the target to open an HTTPS connection; a plain HTTP connection throws
        // ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) super.openConnection();
        try {
            // If the factory cannot be built, the connection keeps its default socket factory.
            conn.setSSLSocketFactory(new TlsSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException ignored) {}
        return conn;
    }
}
