package com.tappx.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A class for iterating through all {@link AdItem}s of the {@link AdResponse}
 *
 * @see AdItem
 * @see AdResponse
 */
public class AdCursor {
    private AdListener2 playlist;
    /**
     * Keyed by AdItem instance. AdItem does not override equals or hashCode, so lookups match by
     * identity.
     */
    private HashMap entriesByAd = new HashMap();
    private int currentIndex;

    /**
     * Load given {@link AdResponse}. The response will be used to
     * populate this cursor for later iterating through {@link AdItem}.
     *
     * @param response    AdResponse to load
     * @param startoffset an offset of first ad to show
     */
    public void load(AdResponse response, int startoffset) {
        playlist = response.getPlaylist();
        // A negative offset is clamped to 0. An offset past the end makes current() return null.
        currentIndex = Math.max(startoffset, 0);
        List items = playlist.getItems();
        // Counts only ENDCARD and DISPLAY items. The n-th such item is paired with the n-th end
        // card and the n-th display.
        int endCardIdx = 0;

        for (int i = 0; i < items.size(); i++) {
            AdItem item = (AdItem) items.get(i);
            // videos and video as display (vast)
            if (item.isRenderable()) {
                // A renderable item anywhere but index 0 replaces the playlist with an empty one.
                // Entries stored earlier stay in the map but can no longer be reached.
                if (i != 0) {
                    // video should be first element
                    resetPlaylist(response);
                    return;
                }
                // aware that video item should usually be first
                entriesByAd.put(item, new AdCursorEntry(response));
                continue;
            }
            // A DISPLAY with VAST markup never gets here, because it is renderable and is handled
            // above.
            if (item.getType() == AdItem.Type2.ENDCARD ||
                    item.getType() == AdItem.Type2.DISPLAY) {
                // non-videos
                // wrap item with its end card and display
                if (endCardIdx < response.getEndCards().size() &&
                        endCardIdx < response.getDisplays().size()) {
                    AdSlot2 endCard = (AdSlot2) response.getEndCards().get(endCardIdx);
                    AdSlot2 display = (AdSlot2) response.getDisplays().get(endCardIdx);
                    entriesByAd.put(item, new AdCursorEntry(endCard, display));
                    endCardIdx++;
                }
            }
        }
    }


    /**
     * Get {@link AdItem} at current position
     *
     * @return an item at current position
     */
    public AdItem current() {
        return itemAt(currentIndex);
    }

    private AdItem itemAt(int index) {
        List items = playlist.getItems();

        // An out-of-range index gives null instead of throwing. The next, previous and advance
        // lookups rely on this.
        if (items.isEmpty() || index < 0 || items.size() <= index) {
            return null;
        }

        return (AdItem) items.get(index);
    }

    private void resetPlaylist(AdResponse response) {
        playlist = new AdListener2(new ArrayList());
    }

    /**
     * Get {@link AdCursorEntry} representing current {@link AdItem}
     *
     * @return an entry for current ad
     */
    public AdCursorEntry currentEntry() {
        return entryAt(currentIndex);
    }

    private AdCursorEntry entryAt(int index) {
        AdItem item = itemAt(index);
        return item != null ? (AdCursorEntry) entriesByAd.get(item) : null;
    }

    /**
     * Advance cursor to next {@link AdItem} of given type or to next position if type is null
     *
     */
    public void advance(AdItem.Type2 type) {
        // advance to next or to next of given type
        if (type == null) {
            // No bound is checked, so the index can move past the end, after which current()
            // returns null.
            currentIndex++;
            return;
        }

        int offset = currentIndex;
        AdItem item;

        // Scans forward until it finds a matching type or reaches the first index past the end. If
        // nothing matches, it falls back to a single step.
        do {
            offset++;
            item = itemAt(offset);

            if (item != null && item.getType() == type) {
                currentIndex = offset;
                return;
            }
        }
        while (item != null);

        // if next of given type was not found go to next
        currentIndex++;
    }

    /**
     * Get current position index
     *
     * @return index
     */
    public int index() {
        return currentIndex;
    }

    /**
     * Get {@link AdCursorEntry} representing next {@link AdItem}
     *
     * @return entry to advance to
     */
    public AdCursorEntry nextEntry() {
        return entryAt(currentIndex + 1);
    }

    /**
     * Get {@link AdItem} representing next {@link AdItem}
     *
     * @return next item
     */
    public AdItem nextItem() {
        return itemAt(currentIndex + 1);
    }

    /**
     * Get {@link AdCursorEntry} representing previous {@link AdItem}
     *
     * @return previous entry
     */
    public AdCursorEntry previousEntry() {
        return entryAt(currentIndex - 1);
    }

    /**
     * Check whether the playlist is empty
     *
     * @return true when the playlist holds no advertisements
     */
    public boolean isFinished() {
        // This tests emptiness, not position. A cursor advanced past its last item does not count
        // as finished.
        return playlist.isEmpty();
    }

    /**
     * Check whether loaded response is display only. If there is even one
     * {@link AdItem} playable in any way then the response is not display
     * only.
     *
     * @return true when response contains only display items like end cards
     */
    public boolean isDisplayOnly() {
        // An empty playlist counts as not display-only.
        if (playlist.isEmpty()) {
            return false;
        }

        List items = playlist.getItems();

        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            AdItem item = (AdItem) iterator.next();

            if (item.isRenderable()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Entry represents currently played {@link AdItem} from {@link AdResponse}
     * along with its end card and display {@link AdSlot2}s
     */
    public static class AdCursorEntry {
        public AdSlot2 endCard;
        public AdSlot2 display;
        public AdResponse source;

        /**
         * Construct new entry from {@link AdResponse}
         *
         * @param response response to construct from
         */
        public AdCursorEntry(AdResponse response) {
            this.source = response;
        }

        /**
         * Construct new entry manually. Useful for constructing entries for non-video {@link AdItem}
         *
         * @param endCard end card
         * @param display companion display
         */
        public AdCursorEntry(AdSlot2 endCard, AdSlot2 display) {
            this.endCard = endCard;
            this.display = display;
        }
    }
}
