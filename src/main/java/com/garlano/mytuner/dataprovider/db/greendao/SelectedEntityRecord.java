package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A favourite or recent item of the user (table user_selected_entities). id is the radio or
 * podcast id, type 0 = radio / 1 = podcast, subtype 0 = favourite / 1 = recent, n_ord the
 * favourite's position, timestamp in seconds.
 */
public class SelectedEntityRecord {

    public Long id;
    public Integer type;
    public Integer subtype;
    public Long timestamp;
    public Integer n_ord;

    public SelectedEntityRecord() {
    }

    public SelectedEntityRecord(Long id, Integer type, Integer subtype, Long timestamp, Integer n_ord) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.n_ord = n_ord;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getNOrd() {
        return n_ord;
    }

    public Integer getN_ord() {
        return n_ord;
    }

    public void setN_ord(Integer n_ord) {
        this.n_ord = n_ord;
    }
}
