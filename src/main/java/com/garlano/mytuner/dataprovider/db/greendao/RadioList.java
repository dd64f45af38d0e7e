package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A named list of radios (a region or theme), shown in rank order.
 */
public class RadioList {

    public Long id;
    public String name;
    public Long rank;

    public RadioList() {
    }

    public RadioList(Long id, String name, Long rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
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

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }


}
