package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * Links a radio to a city where it broadcasts, with its frequency there ("" when unknown).
 */
public class RadioCity {

    public Long id;
    public Long radio;
    public Long city;
    public String frequency;

    public RadioCity() {
    }

    public RadioCity(Long id, Long radio, Long city, String frequency) {
        this.id = id;
        this.radio = radio;
        this.city = city;
        this.frequency = frequency;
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

    public Long getCity() {
        return city;
    }

    public void setCity(Long city) {
        this.city = city;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }


}
