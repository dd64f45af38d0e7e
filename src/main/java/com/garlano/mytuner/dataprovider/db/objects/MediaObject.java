package com.garlano.mytuner.dataprovider.db.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Something the user can browse and play: a radio, a podcast or a podcast episode.
 */
public abstract class MediaObject implements MediaItem {

    /** When playback of this object was requested (initCreatedAt); null before that. */
    protected Date createdAt;

    /** A playable piece of the object, e.g. one stream of a radio (a PlayableWrapper). */
    public interface Item {
    }

    public abstract String getTitle();

    public abstract String getSubTitle(Location2 location);

    public abstract String getImageURL();

    public abstract List<Item> getItems();

    public abstract boolean isPlayable();

    /** Live streams (radios) can't be paused and resumed at a position. */
    public boolean isLive() {
        return true;
    }

    /** The items of this object that can be played, in their order. */
    public List<PlayableWrapper> getStreams() {
        List<PlayableWrapper> streams = new ArrayList<>();
        for (Item item : getItems()) {
            if (item instanceof PlayableWrapper) {
                streams.add((PlayableWrapper) item);
            }
        }
        return streams;
    }

    public void initCreatedAt() {
        createdAt = new Date();
    }
}
