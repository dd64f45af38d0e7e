package com.garlano.player.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries read from one playlist URL, in file order.
 */
public class Playlist {

    private final String url;
    private final List<PlaylistItem> items = new ArrayList<>();

    public Playlist(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }
}
