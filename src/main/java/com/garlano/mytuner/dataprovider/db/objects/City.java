package com.garlano.mytuner.dataprovider.db.objects;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

/**
 * A city with its state and country.
 */
public class City {
    private final long id;
    private final String name;
    private final long stateId;
    private final long countryId;

    public City(long id, String name, long stateId, long countryId) {
        this.id = id;
        this.name = name;
        this.stateId = stateId;
        this.countryId = countryId;
    }

    /**
     * The city nearest to location within ±20 degrees of latitude and longitude (distance weighted
     * like Radio.getClosest), or null when there is none.
     */
    public static City findNearest(DaoSession session, Location2 location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double cos2 = Math.pow(Math.cos(Math.toRadians(latitude)), 2.0);
        String sql = "SELECT c.id, c.name, c.state, s.country\n" +
                "FROM city c\n" +
                "INNER JOIN state s ON c.state=s.id\n" +
                "WHERE c.latitude>?1 AND c.latitude<?2 AND c.longitude>?3 AND c.longitude<?4\n" +
                "ORDER BY (?5-c.latitude) * (?5-c.latitude) + (?6-c.longitude) * (?6-c.longitude) * ?7 ASC\n" +
                "LIMIT 1";
        String[] args = new String[]{
                String.valueOf(latitude - 20), String.valueOf(latitude + 20),
                String.valueOf(longitude - 20), String.valueOf(longitude + 20),
                String.valueOf(latitude), String.valueOf(longitude), String.valueOf(cos2)
        };
        Cursor cursor = session.getDatabase().rawQuery(sql, args);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new City(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
        } finally {
            cursor.close();
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStateId() {
        return stateId;
    }

    public long getCountryId() {
        return countryId;
    }
}
