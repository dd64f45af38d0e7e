/*
 * Holds a song's artist, title, album and media id in public final fields, with getters that
 * return them unchanged. Equality, hashing, emptiness and the display name all look only at artist
 * and title.
 */
package com.garlano.ituner.media.service2.session;

import androidx.annotation.Nullable;

/**
 * Immutable-ish container for song info.
 */

public class SongInfo {
    public final String artist;
    public final String title;
    public final String album;
    public final String mediaId;

    public SongInfo(String artist, String title, String album, String mediaId) {
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.mediaId = mediaId;
    }

    /**
     * True when both are null, or when the first is non-null and equal to the second; a null first
     * with a non-null second gives false.
     */
    public static boolean equalsNullable(String s1, String s2) {
        return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SongInfo) {
            SongInfo o = (SongInfo) obj;
            // Album and media id are ignored, so two songs with the same artist and title but
            // different ids are equal; hashCode mixes the same two fields, so equal objects hash
            // alike.
            return equalsNullable(artist, o.artist) && equalsNullable(title, o.title);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = artist != null ? artist.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    @Nullable
    public String getDisplayName() {
        // Null unless both parts are non-empty; for example, artist "A" and title "B" give "A —
        // B".
        return isEmpty() ? null : artist + " — " + title;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmpty() {
        return artist == null || artist.isEmpty() || title == null || title.isEmpty();
    }
}
