package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A region (state, province) of a country.
 */
public class State {

    public Long id;
    public String name;
    public Long country;

    public State() {
    }

    public State(Long id, String name, Long country) {
        this.id = id;
        this.name = name;
        this.country = country;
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

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }


}
