package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A song heard on a radio: its raw metadata, when it started, and when the event was recorded.
 */
public class AppSongEvent {

    public Long id;
    public Long radio;
    public Long song;
    public String rawMetadata;
    public Boolean was_zapping;
    public Boolean increased_volume;
    public String metadataStartDate;
    public String eventDate;

    public AppSongEvent() {
    }

    public AppSongEvent(Long id, Long radio, Long song, String rawMetadata, Boolean was_zapping, Boolean increased_volume, String metadataStartDate, String eventDate) {
        this.id = id;
        this.radio = radio;
        this.song = song;
        this.rawMetadata = rawMetadata;
        this.was_zapping = was_zapping;
        this.increased_volume = increased_volume;
        this.metadataStartDate = metadataStartDate;
        this.eventDate = eventDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getSong() {
        return song;
    }

    public void setSong(Long song) {
        this.song = song;
    }

    public String getRawMetadata() {
        return rawMetadata;
    }

    public void setRawMetadata(String rawMetadata) {
        this.rawMetadata = rawMetadata;
    }

    public Boolean getWas_zapping() {
        return was_zapping;
    }

    public void setWas_zapping(Boolean was_zapping) {
        this.was_zapping = was_zapping;
    }

    public Boolean getIncreased_volume() {
        return increased_volume;
    }

    public void setIncreased_volume(Boolean increased_volume) {
        this.increased_volume = increased_volume;
    }

    public String getMetadataStartDate() {
        return metadataStartDate;
    }

    public void setMetadataStartDate(String metadataStartDate) {
        this.metadataStartDate = metadataStartDate;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }


}
