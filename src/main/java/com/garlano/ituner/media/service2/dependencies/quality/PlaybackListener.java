package com.garlano.ituner.media.service2.dependencies.quality;

import com.garlano.mytuner.dataprovider.db.objects.MediaObject;
import com.garlano.mytuner.dataprovider.db.objects.PlayableWrapper;

/**
 * Interface for receiving playback events
 */
public interface PlaybackListener {
    
    /**
     * Called when playback starts
     */
    void onStart();
    
    /**
     * Called when playback pauses
     */
    void onPause();
    
    /**
     * Called when playback resumes
     */
    void onResume();
    
    /**
     * Called when playback stops
     */
    void onStop();
    
    /**
     * Called when item changes
     * @param item New current item
     */
    void onItemChanged(PlayableWrapper item);
    
    /**
     * Called when station details have been loaded
     * @param station Station information
     * @param url Station stream URL
     */
    void onStationLoaded(MediaObject station, String url);
    
    /**
     * Called when playback completes
     */
    void onComplete();
    
    /**
     * Called when an error occurs
     * @param message Error message
     * @param what Error code
     * @param extra Extra error info
     */
    void onError(String message, int what, int extra);
}
