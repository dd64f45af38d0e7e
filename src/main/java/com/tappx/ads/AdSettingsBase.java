/*
 * Holds serializable playback settings for one ad: a duration, a skippable flag with a skip
 * offset, start and end tracker sets, a click URL and an end card configuration. Every field is
 * read and written through plain accessors with no checks. Until a setter runs, numbers stay 0,
 * the flag stays false and references stay null. Subclasses share this state.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * @hide
 * wraps start and end trackers and the click url
 */

public abstract class AdSettingsBase
        implements Serializable
{
    private int duration;
    private boolean skippable;
    /**
     * Stored apart from skippable; no check here ties an offset to the flag or to the duration.
     */
    private int skipOffset;
    private TrackerSet startTracker;
    private TrackerSet endTracker;
    private String clickUrl;
    private EndCardConfig2 endCard;
    
    public void setSkippable( boolean skippable )
    {
        this.skippable = skippable;
    }
    
    public int getDuration()
    {
        return duration;
    }
    
    public void setSkipOffset( int skipOffset )
    {
        this.skipOffset = skipOffset;
    }
    
    public void setDuration( int duration )
    {
        this.duration = duration;
    }
    
    public int getSkipOffset()
    {
        return skipOffset;
    }
    
    public void setEndTracker( TrackerSet endTracker )
    {
        this.endTracker = endTracker;
    }
    
    public void setStartTracker( TrackerSet startTracker )
    {
        this.startTracker = startTracker;
    }
    
    public void setClickUrl( String value )
    {
        this.clickUrl = value;
    }
    
    public void setEndCard( EndCardConfig2 value )
    {
        this.endCard = value;
    }
    
    public EndCardConfig2 getEndCard()
    {
        return endCard;
    }
    
    public String getClickUrl()
    {
        return clickUrl;
    }
    
    public TrackerSet getStartTracker()
    {
        return startTracker;
    }
    
    public TrackerSet getEndTracker()
    {
        return endTracker;
    }
    
    public boolean isSkippable()
    {
        return skippable;
    }
    
}
