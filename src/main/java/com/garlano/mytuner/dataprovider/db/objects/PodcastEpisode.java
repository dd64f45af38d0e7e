package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.api.Episode;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An episode of a podcast, made from the catalogue API's episode. Its one item plays the
 * episode's media URL.
 */
public class PodcastEpisode extends MediaObject {
    private final long id;
    private final long podcastId;
    private final String title;
    private final String mediaUrl;
    private final String artworkUrl;
    private final Date pubDate;
    /** When playback last got ready (initUpdatedAt); null before. */
    private Date lastUpdate;

    public PodcastEpisode(Episode episode, long podcastId, String artworkUrl) {
        this.id = episode.getId();
        this.podcastId = podcastId;
        this.title = episode.getTitle();
        this.mediaUrl = episode.getMediaUrl();
        this.artworkUrl = artworkUrl;
        // parsed_date is in seconds
        this.pubDate = episode.getParsedDate() > 0 ? new Date(episode.getParsedDate() * 1000L) : null;
    }

    public long getId() {
        return id;
    }

    public long getEpisodeId() {
        return id;
    }

    public long getPodcastId() {
        return podcastId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    /** When playback was requested (initCreatedAt), or now when it wasn't. */
    public Date getPlayStartDate() {
        return createdAt != null ? createdAt : new Date();
    }

    public void initUpdatedAt() {
        lastUpdate = new Date();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle(Location2 location) {
        return "";
    }

    @Override
    public long getObjectId() {
        return id;
    }

    @Override
    public String getMediaID() {
        return "PodcastEpisode:" + id + "/Podcast:" + podcastId;
    }

    @Override
    public String getImageURL() {
        return artworkUrl != null ? artworkUrl : "";
    }

    @Override
    public List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        if (mediaUrl != null) {
            items.add(new PlayableWrapper(-1, new StreamUrl(mediaUrl)));
        }
        return items;
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public UserData.EntityType getSelectedEntityType() {
        return UserData.EntityType.PODCAST;
    }
}
