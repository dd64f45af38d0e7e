package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A city with its position; radios_cities links radios to it.
 */
public class CityEntity {

    public Long id;
    public String name;
    public Long state;
    public Double latitude;
    public Double longitude;

    public CityEntity() {
    }

    public CityEntity(Long id, String name, Long state, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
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

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


}
