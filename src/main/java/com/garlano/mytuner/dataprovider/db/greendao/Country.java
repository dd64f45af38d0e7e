package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A country of the catalogue. code is the lowercase ISO 3166 code ("us").
 */
public class Country {

    public Long id;
    public String name;
    public String code;
    public Boolean showInList;

    public Country() {
    }

    public Country(Long id, String name, String code, Boolean showInList) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.showInList = showInList;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getShowInList() {
        return showInList;
    }

    public void setShowInList(Boolean showInList) {
        this.showInList = showInList;
    }


}
