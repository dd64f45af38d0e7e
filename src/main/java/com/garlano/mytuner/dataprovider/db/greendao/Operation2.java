package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A catalogue update operation received from the server.
 */
public class Operation2 {

    public Long id;
    public String type;
    public String date;

    public Operation2() {
    }

    public Operation2(Long id, String type, String date) {
        this.id = id;
        this.type = type;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


}
