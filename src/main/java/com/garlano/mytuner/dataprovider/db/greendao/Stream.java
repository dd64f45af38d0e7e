package com.garlano.mytuner.dataprovider.db.greendao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A stream URL of a radio. params_json holds extra query parameters as a JSON object
 * ({"name": "value"}), "" or null when there are none.
 */
public class Stream {

    public Long id;
    public String url;
    public Long rank;
    public Long quality;
    public Long radio;
    public String paramsJson;

    /** Set when the entity is attached to a session (loaded or inserted through its DAO). */
    private transient DaoSession daoSession;

    public Stream() {
    }

    public Stream(Long id, String url, Long rank, Long quality, Long radio, String paramsJson) {
        this.id = id;
        this.url = url;
        this.rank = rank;
        this.quality = quality;
        this.radio = radio;
        this.paramsJson = paramsJson;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Long getQuality() {
        return quality;
    }

    public void setQuality(Long quality) {
        this.quality = quality;
    }

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(String paramsJson) {
        this.paramsJson = paramsJson;
    }

    /** Called by the DAO when the entity is loaded or inserted. */
    public void attach(DaoSession session) {
        this.daoSession = session;
    }

    /** The id of the radio this stream belongs to. */
    public long getStreamId() {
        return radio;
    }

    /** The entries of params_json in their stored order; empty when there are none or it is not a JSON object. */
    public List<Map.Entry<String, String>> getParameters() {
        List<Map.Entry<String, String>> parameters = new ArrayList<>();
        if (paramsJson == null || paramsJson.isEmpty()) {
            return parameters;
        }
        try {
            JSONObject json = new JSONObject(paramsJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parameters.add(new AbstractMap.SimpleEntry<>(key, json.getString(key)));
            }
        } catch (JSONException e) {
            parameters.clear();
        }
        return parameters;
    }
}
