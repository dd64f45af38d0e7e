package com.garlano.player.playlist;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a playlist. Attributes: "uri" (absolute URL of the entry), "title", and "playable"
 * (set for a media stream, absent for an entry that points to another playlist).
 */
public class PlaylistItem {

    private final Map<String, String> attributes = new HashMap<>();

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
