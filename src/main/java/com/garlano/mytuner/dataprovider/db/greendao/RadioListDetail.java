package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A radio in a radio list, with its rank inside that list.
 */
public class RadioListDetail {

    public Long id;
    public Long radio;
    public Long radioList;
    public Long rank;

    public RadioListDetail() {
    }

    public RadioListDetail(Long id, Long radio, Long radioList, Long rank) {
        this.id = id;
        this.radio = radio;
        this.radioList = radioList;
        this.rank = rank;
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

    public Long getRadioList() {
        return radioList;
    }

    public void setRadioList(Long radioList) {
        this.radioList = radioList;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public long getRadioId() {
        return radio;
    }

}
