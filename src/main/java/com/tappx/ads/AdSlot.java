/*
 * Mutable holder for one ad slot's settings, keyed by an id fixed at construction; every other
 * field is set and read through plain setters and getters.
 */
package com.tappx.ads;

public class AdSlot extends AdBase {
    private final String id;
    /**
     * Defaults to -1 until setPriority is called; nothing here checks the range.
     */
    private int priority = -1;
    /**
     * Boxed so that null can mean no width has been set; height follows the same rule.
     */
    private Integer width;
    private Integer height;
    private AdSlotCallback callback;
    private boolean enabled = true;
    private boolean muted = false;

    public void setWidth(Integer newValue) {
        width = newValue;
    }

    public void setPriority(int newValue) {
        priority = newValue;
    }

    public void setEnabled(boolean newValue) {
        enabled = newValue;
    }

    public void setMuted(boolean newValue) {
        muted = newValue;
    }

    public void setCallback(AdSlotCallback callback) {
        this.callback = callback;
    }

    public void setHeight(Integer newValue) {
        height = newValue;
    }

    public AdSlot(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public int getPriority() { return priority; }
    public Integer getWidth() { return width; }
    public Integer getHeight() { return height; }
    public AdSlotCallback getCallback() { return callback; }
    public boolean isEnabled() { return enabled; }
    public boolean isMuted() { return muted; }
}
