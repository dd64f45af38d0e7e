package com.tappx.ads;

import java.io.Serializable;

/**
 * Defaults to a closable, autoplaying video at full volume. Serializing an item also serializes
 * its timeline, configs, creative and tracker.
 */
public class AdItem implements Serializable {
    private float volume = 1.0f;
    private Type2 type = Type2.VIDEO;
    private boolean closable = true;
    private boolean autoplay = true;
    private Timeline timeline;
    private VideoConfig videoConfig = null;
    private DisplayConfig displayConfig = null;
    private Creative creative;
    private EndCardConfig endCardConfig;
    private String clickUrl = null;
    private String markup = null;
    /**
     * Has a setter but no getter. It matters only to isRenderable.
     */
    private Format markupType = null;
    private Tracker tracker;

    /**
     * Constructs an Ad item manually passing the type.
     * @param type The entity type.
     */
    public AdItem(Type2 type) {
        // The type has no setter, so it is fixed at construction. All other fields keep their
        // declared defaults until set.
        this.type = type;
    }
    /**
     *
     * @return The timeline describing this entity.
     */
    public Timeline getTimeline() {
        return timeline;
    }
    /**
     *
     * @param timeline The timeline describing this entity.
     */
    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }
    /**
     *
     * @return The end card configuration.
     */
    public EndCardConfig getEndCardConfig() {
        return endCardConfig;
    }
    /**
     *
     * @param endCardConfig The end card configuration.
     */
    public void setEndCardConfig(EndCardConfig endCardConfig) {
        this.endCardConfig = endCardConfig;
    }
    /**
     *
     *
     * @return The configuration of video for this entity.
     */
    public VideoConfig getVideoConfig() {
        return videoConfig;
    }
    /**
     *
     * @param videoConfig The configuration of video for this entity.
     */
    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }
    /**
     *
     * @return The playing volume for this entity.
     */
    public float getVolume() {
        return volume;
    }
    /**
     *
     * @param volume The playing volume for this entity.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }
    /**
     *
     * @return The display configuration.
     */
    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }
    /**
     *
     * @param displayConfig The display configuration.
     */
    public void setDisplayConfig(DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
    }
    /**
     *
     * @return The creative attached to this entity.
     */
    public Creative getCreative() {
        return creative;
    }
    /**
     *
     * @param creative The creative attached to this entity.
     */
    public void setCreative(Creative creative) {
        this.creative = creative;
    }
    /**
     *
     * @return The markup of this entity.
     */
    public String getMarkup() {
        return markup;
    }
    /**
     *
     * @param markup The markup describing this entity.
     */
    public void setMarkup(String markup) {
        this.markup = markup;
    }
    /**
     *
     * @return The type of this entity.
     */
    public Type2 getType() {
        return type;
    }
    /**
     *
     * @return True of the user can close this entity.
     */
    public boolean isClosable() {
        return closable;
    }
    /**
     *
     * @param closable True of the user can close this entity.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }
    /**
     *
     * @return True if this entity starts playing after display.
     */
    public boolean isAutoplay() {
        return autoplay;
    }
    /**
     *
     * @param autoplay True if this entity starts playing after display.
     */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }
    /**
     *
     * @return True if this entity is a video or a VAST display.
     */
    public boolean isRenderable() {
        // VIDEO always counts, but DISPLAY counts only with VAST markup, and ENDCARD and
        // STORE_LINK never do. AdCursor accepts such an item only at index 0.
        return type == Type2.VIDEO || (type == Type2.DISPLAY && markupType == Format.VAST);
    }
    /**
     *
     * @return The tracker object for this entity.
     */
    public Tracker getTracker() {
        return tracker;
    }
    /**
     *
     * @param tracker The tracker object for this entity.
     */
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
    /**
     *
     * @return The click URL for this entity.
     */
    public String getClickUrl() {
        return clickUrl;
    }
    /**
     *
     * @param clickUrl The click URL for this entity.
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
    /**
     *
     * @param markupType Markup format of this entity.
     */
    public void setMarkupType(Format markupType) {
        this.markupType = markupType;
    }
    /**
     *
     *
     * Type of item.
     */
    public enum Type2 {
        /**
         * AdCursor matches types with ==, so renaming or reordering these constants does not
         * affect cursor matching.
         */
        VIDEO, DISPLAY, ENDCARD, STORE_LINK
    }

    /**
     *
     * Markup format.
     */
    public enum Format {
        VAST
    }
}
