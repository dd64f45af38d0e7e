/*
 * Carries the seven nullable values of one podcast event (id, podcast id, duration, timestamp,
 * name, url and a completion flag) as a serializable bean filled through the constructor, the
 * public fields or the setters.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class AppPodcastEvent implements Serializable {

    public Long id;
    public Long podcastId;
    public Long duration;
    public Long timestamp;
    public String name;
    public String url;
    public Boolean completed;

    /**
     * Leaves all seven fields null until they are set.
     */
    public AppPodcastEvent() {
    }

    /**
     * Arguments follow declared field order. podcastId, duration and timestamp are all Long, so
     * swapping any two of them compiles and silently stores each value in the wrong field.
     */
    public AppPodcastEvent(Long id, Long podcastId, Long duration, Long timestamp, String name, String url, Boolean completed) {
        this.id = id;
        this.podcastId = podcastId;
        this.duration = duration;
        this.timestamp = timestamp;
        this.name = name;
        this.url = url;
        this.completed = completed;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Long getPodcastId() {
        return podcastId;
    }

    public String getName() {
        return name;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPodcastId(Long podcastId) {
        this.podcastId = podcastId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
