package com.garlano.mytuner.dataprovider.db.objects;

/**
 * The URL of one stream, with its query parameters.
 */
public class StreamUrl {
    private final String url;

    public StreamUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
