package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.Podcast2;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * A podcast. Selected podcasts (favourites, recents) are stored in table podcasts; their episodes
 * come from the catalogue API.
 */
public class Podcast extends MediaObject implements MediaItem, java.io.Serializable {
    private final long id;
    private final String name;
    private final String description;
    private final String artistName;
    private final String artworkUrl;

    public Podcast(long id, String name, String description, String artistName, String artworkUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.artistName = artistName;
        this.artworkUrl = artworkUrl;
    }

    public static Podcast get(DaoSession session, long id) {
        Podcast2 entity = session.getPodcastDao().load(id);
        if (entity == null) {
            return null;
        }
        return new Podcast(entity.getId(), entity.getName(), entity.getDescription(), entity.getArtistName(),
                entity.getArtworkUrl());
    }

    public static void insertOrReplace(DaoSession session, Podcast podcast) {
        session.getPodcastDao().insertOrReplace(new Podcast2(podcast.id, podcast.name, podcast.description,
                podcast.artistName, podcast.artworkUrl));
    }

    public static void delete(DaoSession session, long id) {
        session.getPodcastDao().deleteByKey(id);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubTitle(Location2 location) {
        return artistName != null ? artistName : "";
    }

    @Override
    public long getObjectId() {
        return id;
    }

    @Override
    public String getMediaID() {
        return "Podcast" + ":" + id;
    }

    @Override
    public String getImageURL() {
        return artworkUrl != null ? artworkUrl : "";
    }

    /** A podcast is played through its episodes. */
    @Override
    public List<Item> getItems() {
        return new ArrayList<>();
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public UserData.EntityType getSelectedEntityType() {
        return UserData.EntityType.PODCAST;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Podcast) && id == ((Podcast) obj).id;
    }
}
