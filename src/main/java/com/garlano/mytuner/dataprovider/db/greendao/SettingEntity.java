package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * A key/value setting of the database (database version, server timestamp, ...).
 */
public class SettingEntity {

    public Long id;
    public String key;
    public String value;

    public SettingEntity() {
    }

    public SettingEntity(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
