package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A podcast the user selected (favourite or recent); rows are kept when the bundled database is replaced.
 */
public class Podcast2 {

    public Long id;
    public String name;
    public String description;
    public String artistName;
    public String artworkUrl;

    public Podcast2() {
    }

    public Podcast2(Long id, String name, String description, String artistName, String artworkUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.artistName = artistName;
        this.artworkUrl = artworkUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }


}
