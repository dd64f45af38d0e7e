package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import com.garlano.mytuner.dataprovider.db.objects.Location2;
import java.util.List;

/**
 * A radio station of the catalogue. ord is its rank in the top lists; regional_slug holds the geolocation codes where it may play ("" = anywhere).
 */
public class RadioEntity {

    public Long id;
    public String name;
    public String imageUrl;
    public Long country;
    public Long ord;
    public Boolean hidden;
    public String status;
    public String regionalSlug;

    /** Set when the entity is attached to a session (loaded or inserted through its DAO). */
    private transient DaoSession daoSession;

    public RadioEntity() {
    }

    public RadioEntity(Long id, String name, String imageUrl, Long country, Long ord, Boolean hidden, String status, String regionalSlug) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.country = country;
        this.ord = ord;
        this.hidden = hidden;
        this.status = status;
        this.regionalSlug = regionalSlug;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public Long getOrd() {
        return ord;
    }

    public void setOrd(Long ord) {
        this.ord = ord;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegionalSlug() {
        return regionalSlug;
    }

    public void setRegionalSlug(String regionalSlug) {
        this.regionalSlug = regionalSlug;
    }

    /** Called by the DAO when the entity is loaded or inserted. */
    public void attach(DaoSession session) {
        this.daoSession = session;
    }

    /** Streams of this radio, loaded on first use. */
    private List<Stream> streams;

    public long getCountryId() {
        return country;
    }

    public Boolean isHidden() {
        return hidden;
    }

    /** The streams of this radio by rank, loaded once until resetStreams. */
    public synchronized List<Stream> getStreams() {
        if (streams == null) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            streams = daoSession.getStreamDao().loadByRadio(id);
        }
        return streams;
    }

    /** Drops the loaded streams, so the next getStreams reads them again. */
    public synchronized void resetStreams() {
        streams = null;
    }

    /**
     * The city (with its frequency) where this radio broadcasts: the one nearest to location, or
     * the first one when location is null; "" when it has none.
     */
    public String getSubTitle(Location2 location) {
        if (daoSession == null) {
            return "";
        }
        double lat = location != null ? location.getLatitude() : 0.0;
        double lng = location != null ? location.getLongitude() : 0.0;
        String sql = "SELECT c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radios_cities rc INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE rc.radio=?1\n" +
                "ORDER BY CASE WHEN ?4 THEN (?2-c.latitude)*(?2-c.latitude) + (?3-c.longitude)*(?3-c.longitude) ELSE rc.id END ASC\n" +
                "LIMIT 1";
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, new String[]{
                String.valueOf(id), String.valueOf(lat), String.valueOf(lng), location != null ? "1" : "0"});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

}
