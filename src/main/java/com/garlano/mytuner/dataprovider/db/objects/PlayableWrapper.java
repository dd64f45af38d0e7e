package com.garlano.mytuner.dataprovider.db.objects;

import java.util.Date;

/**
 * One stream of a playable, and what happened while it played: when it began (date), when it got
 * connected (urlDate), when playback ended (sourceDate, set by refresh), whether it got prepared
 * and whether it delivered metadata. HistoryItem stores these as a playback event.
 */
public class PlayableWrapper implements MediaObject.Item {

    /** The stream's id, -1 when the item has no stream row (e.g. a podcast episode). */
    private final long streamId;
    private final StreamUrl streamUrl;
    /** The stream was handed out by nextStream. */
    private boolean consumed;
    private boolean prepared;
    private boolean hasMetadata;
    private Date date;
    private Date urlDate;
    private Date sourceDate;

    public PlayableWrapper(long streamId, StreamUrl streamUrl) {
        this.streamId = streamId;
        this.streamUrl = streamUrl;
    }

    public long getStreamId() {
        return streamId;
    }

    public boolean hasNextStream() {
        return !consumed && streamUrl != null;
    }

    public StreamUrl nextStream() {
        if (!hasNextStream()) {
            return null;
        }
        consumed = true;
        return streamUrl;
    }

    /** Playback of this stream began: starts a new record. */
    public void recordBegin() {
        date = new Date();
        urlDate = null;
        sourceDate = null;
        prepared = false;
        hasMetadata = false;
    }

    /** The stream got connected and is ready to play. */
    public void recordPrepared() {
        urlDate = new Date();
    }

    /** Marks the end of the record (now). */
    public void refresh() {
        sourceDate = new Date();
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setHasMetadata(boolean hasMetadata) {
        this.hasMetadata = hasMetadata;
    }

    /** True when the stream delivered metadata (stored in the event's metadata column). */
    public boolean isFavorite() {
        return hasMetadata;
    }

    /** The stream began but never got prepared. */
    public boolean hasError() {
        return date != null && !prepared;
    }

    public boolean shouldRecordSuccess() {
        return date != null && prepared;
    }

    public boolean shouldRecordError() {
        return hasError();
    }

    public Date getDate() {
        return date;
    }

    public Date getUrlDate() {
        return urlDate;
    }

    public Date getSourceDate() {
        return sourceDate;
    }
}
