/*
 * Holds the values of one playback event in thirteen nullable boxed fields, and is serializable so
 * an instance can be passed whole through Java serialization. Values arrive through the all-field
 * constructor, the public fields or the setters, and leave through the getters. A second set of
 * accessors, named after table columns, reads and writes these same fields rather than separate
 * storage. A value set under either name is therefore seen under the other.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class AppPlaybackEvent implements Serializable {

    /**
     * Every field is a boxed type, so any getter can return null; callers that unbox a Long or
     * Boolean must check for null first.
     */
    public Long id;
    public Long timestamp;
    public String title;
    public String url;
    public String source;
    public Boolean completed;
    public Long duration;
    public String sessionId;
    public Boolean favorite;
    public String label;
    public String reference;
    public String type;
    public String details;

    /**
     * Leaves every field null until it is assigned through a field or a setter.
     */
    public AppPlaybackEvent() {
    }

    /**
     * Assigns the arguments in declared field order. Eight of them are Strings (title, url,
     * source, sessionId, label, reference, type, details), so swapping two neighbors still
     * compiles and silently stores values in the wrong fields.
     */
    public AppPlaybackEvent(Long id, Long timestamp, String title, String url, String source, Boolean completed, Long duration, String sessionId, Boolean favorite, String label, String reference, String type, String details) {
        this.id = id;
        this.timestamp = timestamp;
        this.title = title;
        this.url = url;
        this.source = source;
        this.completed = completed;
        this.duration = duration;
        this.sessionId = sessionId;
        this.favorite = favorite;
        this.label = label;
        this.reference = reference;
        this.type = type;
        this.details = details;
    }

    public String getSource() {
        return source;
    }

    public String getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Long getId() {
        return id;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public String getUrl() {
        return url;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getDetails() {
        return details;
    }

    public String getTitle() {
        return title;
    }

    public Long getDuration() {
        return duration;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    // Column names of table app_playback_events (GDAOAppPlaybackEventDao), read and written
    // through the fields that hold them: radio = timestamp, start_date = title, play_date = url,
    // end_date = source, success = completed, stream = duration, stream_url = sessionId,
    // metadata = favorite, error_domain = label, error_code = reference,
    // error_description = type, source = details.

    public Long getRadio() {
        // Reads the same field as getTimestamp, so a later setRadio or setTimestamp call
        // overwrites the value set by the other.
        return timestamp;
    }

    /**
     * The String-typed aliases have no alias setter; to write this column, set the title field or
     * call setTitle.
     */
    public String getStart_date() {
        return title;
    }

    public String getPlay_date() {
        return url;
    }

    public String getEnd_date() {
        return source;
    }

    public Boolean getSuccess() {
        return completed;
    }

    public Long getStream() {
        return duration;
    }

    public String getStream_url() {
        return sessionId;
    }

    public Boolean getMetadata() {
        return favorite;
    }

    public String getError_domain() {
        return label;
    }

    public String getError_code() {
        return reference;
    }

    public String getError_description() {
        return type;
    }

    /**
     * Alias setters exist only for the Long and Boolean columns. Each writes the shared field
     * directly, so whichever of setRadio and setTimestamp runs last decides the value.
     */
    public void setRadio(Long value) {
        this.timestamp = value;
    }

    public void setSuccess(Boolean value) {
        this.completed = value;
    }

    public void setStream(Long value) {
        this.duration = value;
    }

    public void setMetadata(Boolean value) {
        this.favorite = value;
    }
}
