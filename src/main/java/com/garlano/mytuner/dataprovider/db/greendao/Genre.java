package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A music genre; radios_genres links radios to it.
 */
public class Genre {

    public Long id;
    public String name;

    public Genre() {
    }

    public Genre(Long id, String name) {
        this.id = id;
        this.name = name;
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


}
