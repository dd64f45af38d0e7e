package com.garlano.player.transport;

import java.util.Locale;

/**
 * Picks the transport for a URL protocol.
 */
public final class TransportFactory {

    private TransportFactory() {
    }

    public static Transport forProtocol(String protocol) {
        String p = protocol.toLowerCase(Locale.US);
        if (p.equals("http") || p.equals("https")) {
            return new HttpTransport();
        }
        throw new IllegalArgumentException("No transport for protocol " + protocol);
    }
}
