package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * Links a radio to one of its genres.
 */
public class RadioGenreEntity {

    public Long id;
    public Long radio;
    public Long genre;

    public RadioGenreEntity() {
    }

    public RadioGenreEntity(Long id, Long radio, Long genre) {
        this.id = id;
        this.radio = radio;
        this.genre = genre;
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

    public Long getGenre() {
        return genre;
    }

    public void setGenre(Long genre) {
        this.genre = genre;
    }

    public long getGenreId() {
        return genre;
    }

}
