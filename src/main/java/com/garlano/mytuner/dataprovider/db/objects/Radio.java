/*
 * Wraps a stored radio station entity as a media item and holds static greenDAO and raw SQL
 * queries that select stations by country, genre, city state, radio list, name, id or distance
 * from a location. Most list queries filter on the entity's hidden flag, order by the entity's ord
 * value, and pass rows through wrapEntities so callers receive Radio objects. The distance search
 * picks one of two raw SQL cursors, depending on whether the 20 degree longitude window reaches
 * ±180, and then resolves the cursor's ids back to entities. Instances compare and hash by radio
 * id alone, and the de-duplication in getClosest depends on this.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.database.Cursor;
import android.net.Uri;

import com.garlano.mytuner.dataprovider.db.greendao.CityEntity;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.RadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.RadioEntity;
import com.garlano.mytuner.dataprovider.db.greendao.RadioGenreEntity;
import com.garlano.mytuner.dataprovider.db.greendao.RadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.Stream;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import androidx.collection.LongSparseArray;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Each instance is a thin view over one entity; the subtitle override, when set, replaces the
 * entity's location-based subtitle.
 */
public class Radio extends MediaObject implements MediaItem {
    public final RadioEntity entity;
    /**
     * Subtitle chosen by the query that built this object, such as the nearest city and frequency
     * from getClosest; null or empty leaves the choice to the entity.
     */
    public final String subTitleOverride;

    public Radio(RadioEntity entity) {
        this(entity, null);
    }

    public Radio(RadioEntity entity, String subTitle) {
        this.entity = entity;
        this.subTitleOverride = subTitle;
    }

    public final String getImageUrl() {
        return entity.getImageUrl();
    }

    public String getName() {
        return entity.getName();
    }

    public long getCountryId() {
        return entity.getCountryId();
    }

    public String getRegionalSlug() {
        return entity.getRegionalSlug();
    }

    public long getRadioId() {
        return entity.getId();
    }

    public long getId() {
        return getRadioId();
    }

    public long getOrd() {
        return entity.getOrd();
    }

    /**
     * True only when the status string is exactly UNAVAILABLE; any other status counts as
     * available.
     */
    public boolean isUnavailable() {
        return entity.getStatus().equals("UNAVAILABLE");
    }

    /**
     * Sorts ascending by ord; getRadiosInRadioList uses it after replacing ord with the list rank.
     */
    public static int compareByOrd(Radio r1, Radio r2) {
        return Long.compare(r1.getOrd(), r2.getOrd());
    }

    /**
     * A null input gives null, and null elements are dropped, so the result can be shorter than
     * the input list.
     */
    private static List<Radio> wrapEntities(List<RadioEntity> entities) {
        if (entities == null)
            return null;
        List<Radio> list = new ArrayList<>();
        for (RadioEntity entity : entities) {
            if (entity != null) {
                list.add(new Radio(entity));
            }
        }
        return list;
    }

    // static queries

    public static long countByCountry(DaoSession session, long countryId) {
        // Counts visible stations of one country; distinct keeps each radio counted once.
        return session.getRadioDao().queryBuilder()
                .distinct()
                .where(GDAORadioDao.Properties.Country.eq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .count();
    }

    /**
     * Counts visible stations tagged with the genre outside the given country; the join gives one
     * row per radio-genre pair, and distinct collapses repeats of the same radio.
     */
    public static long countByGenre(DaoSession session, long excludedCountryId, long genreId) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .distinct()
                .where(GDAORadioDao.Properties.Country.notEq(excludedCountryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);

        qb.join(GDAORadioDao.Properties.Id, RadioGenreEntity.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.eq(genreId));

        return qb.count();
    }

    /**
     * Counts visible stations joined to the list's detail rows; no distinct is applied, so a radio
     * with two detail rows in the same list counts twice.
     */
    public static long countByRadioList(DaoSession session, long radioListId) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false));
        qb.join(GDAORadioDao.Properties.Id, RadioListDetail.class, GDAORadioListDetailDao.Properties.Radio)
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));
        return qb.count();
    }

    /**
     * Loads by primary key and returns null when no row exists.
     */
    public static Radio getById(DaoSession session, long id) {
        RadioEntity entity = session.getRadioDao().load(id);
        if (entity != null)
            return new Radio(entity);
        return null;
    }

    public static HashMap<Long, Radio> getMapByIds(DaoSession session, List<Long> ids) {
        HashMap<Long, Radio> dictionary = new HashMap<>();
        List<RadioEntity> relevantRadios;

        // Ids are queried in chunks to bound the size of each IN clause; 250 ids give three
        // queries, covering indexes 0-99, 100-199 and 200-249.
        int max = 100;  // the max number of values to query with each statement
        for (int index = 0; index < ids.size(); index += max) {
            List<Long> subsetOfIds = ids.subList(index, Math.min(index + max, ids.size()));
            relevantRadios = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Id.in(subsetOfIds)).list();

            for (RadioEntity radioEntity : relevantRadios) {
                if (radioEntity != null) {
                    // Keyed by the entity's own id, so ids that match no row are absent and
                    // repeated ids share one entry.
                    dictionary.put(radioEntity.getId(), new Radio(radioEntity));
                }
            }
        }

        return dictionary;
    }

    /**
     * Restores the caller's id order, which the map loses: ids [7, 3, 7] with no row for 3 yield
     * the radio for 7 twice. Missing ids are skipped.
     */
    public static List<Radio> getListByIds(DaoSession session, List<Long> ids) {
        Map<Long, Radio> mapByIds = getMapByIds(session, ids);
        List<Radio> answer = new ArrayList<>(mapByIds.size());
        for (long id : ids) {
            Radio item = mapByIds.get(id);
            if (item != null) {
                answer.add(item);
            }
        }
        return answer;
    }

    /**
     * First collects every genre of the current station, then returns up to desiredMax other
     * visible stations in the same country that share any of those genres, lowest ord first;
     * distinct stops a station that matches two genres from appearing twice.
     */
    public static List<Radio> findByGenreAndCountry(DaoSession session, long currentRadioId, long currentCountry, int desiredMax) {
        List<Long> genreIds = new ArrayList<>();

        List<RadioGenreEntity> radioGenres = session.getRadioGenreDao().queryBuilder().where(GDAORadioGenreDao.Properties.Radio.eq(currentRadioId)).list();
        for (RadioGenreEntity rg : radioGenres) {
            genreIds.add(rg.getGenreId());
        }

        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .distinct()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .where(GDAORadioDao.Properties.Id.notEq(currentRadioId))
                .where(GDAORadioDao.Properties.Country.eq(currentCountry))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(desiredMax);
        qb.join(GDAORadioDao.Properties.Id, RadioGenreEntity.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.in(genreIds));

        return wrapEntities(qb.list());
    }

    /**
     * Visible stations in any country, capped at desiredMax, lowest ord first.
     */
    public static List<Radio> getTopRadios(DaoSession session, int desiredMax) {
        return wrapEntities(session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(desiredMax)
                .list());
    }

    public static List<Radio> getRadiosInRadioList(DaoSession session, long radioListId, int max) {
        RadioEntity e;

        // Maps each radio id to its rank within this list; it is read before the station query so
        // the rank can replace each station's ord.
        LongSparseArray<Long> secondaryOrdersById = new LongSparseArray<>();
        ListIterator<RadioListDetail> secondaryOrders = session.getRadioListDetailDao().queryBuilder()
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId))
                .listIterator();
        while (secondaryOrders.hasNext()) {
            RadioListDetail detail = secondaryOrders.next();
            secondaryOrdersById.put(detail.getRadioId(), detail.getRank());
        }

        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder();
        qb.join(GDAORadioDao.Properties.Id, RadioListDetail.class, GDAORadioListDetailDao.Properties.Radio)
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));
        ListIterator<RadioEntity> iterator = qb.listIterator();
        List<Radio> results = new ArrayList<>();
        while (iterator.hasNext()) {
            e = iterator.next();
            // Overwrites ord on the entity object with the list rank, so compareByOrd orders by
            // position in the list rather than by the station's own ord.
            e.setOrd(secondaryOrdersById.get(e.getId()));
            results.add(new Radio(e));
        }

        // Truncation to max happens after sorting but before hidden stations are removed, so a
        // list with hidden entries among its first max ranks returns fewer than max. A negative
        // max means no cap.
        Collections.sort(results, Radio::compareByOrd);
        if (max >= 0 && results.size() > max) {
            results = new ArrayList<>(results.subList(0, max));
        }
        ListIterator<Radio> visible = results.listIterator();
        while (visible.hasNext()) {
            // A station is kept only when its hidden flag is exactly FALSE; a null flag also
            // removes it.
            if (!visible.next().entity.isHidden().equals(Boolean.FALSE)) {
                visible.remove();
            }
        }

        return results;
    }

    /**
     * Returns the lowest-ord station in the country whose name contains every whitespace-separated
     * word of the query, or null when the session is null or nothing matches.
     */
    public static Radio findByNameInCountry(DaoSession session, String name, Country country) {
        Radio answer = null;

        if (session == null) {
            return null;
        }

        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(1);
        String[] parts = name.split("\\s+");

        // Each word adds its own LIKE condition with apostrophes stripped, and successive where
        // calls are ANDed: Radio One becomes Name LIKE %Radio% AND Name LIKE %One%, with the
        // country test repeated for each word.
        for (String s : parts) {
            name = String.format("%%%s%%", s.replace("'", ""));
            qb.where(GDAORadioDao.Properties.Country.eq(country.getId()),
                    GDAORadioDao.Properties.Name.like(name));
        }

        List<Radio> results = wrapEntities(qb.list());
        if (!results.isEmpty()) {
            answer = results.get(0);
        }

        return answer;
    }

    /**
     * A desiredMax of -1 means no limit; getRadiosByCity and getRadiosOutsideCountry follow the
     * same convention.
     */
    public static List<Radio> getRadiosByCountry(DaoSession session, long desiredCountry, int desiredMax) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.eq(desiredCountry))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        if (desiredMax != -1)
            qb.limit(desiredMax);
        return wrapEntities(qb.list());
    }

    public static List<Radio> getRadiosNearOrInCountry(DaoSession session, long desiredCountry, Location2 location, int desiredMax) {
        Country desired = Country.getById(session, desiredCountry);
        // Falls back to the plain country list when the country is unknown, is not shown in lists,
        // or there is no location.
        if (desired == null || !desired.isShowInList() || location == null) {
            return getRadiosByCountry(session, desiredCountry, desiredMax);
        }
        // If no nearest city is found, or it lies in another country, the country list is used instead.
        City city = City.findNearest(session, location);
        if (city == null || city.getCountryId() != desiredCountry) {
            return getRadiosByCountry(session, desiredCountry, desiredMax);
        }
        // Passes the nearest city's state, so stations from any city in that state qualify, not
        // only stations of the nearest city.
        return getRadiosByCity(session, city.getStateId(), desiredMax);
    }

    /**
     * Joins radio to radios_cities and then to city, keeping visible stations linked to any city
     * in the given state; distinct collapses a station linked to several cities of that state.
     */
    public static List<Radio> getRadiosByCity(DaoSession session, long currentState, int desiredMax) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .distinct()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        if (desiredMax != -1)
            qb.limit(desiredMax);
        Join<RadioEntity, RadioCity> cityJoin = qb.join(RadioCity.class, GDAORadioCityDao.Properties.Radio);
        // The raw Join cast lets the second join start from the radios_cities join rather than
        // from the radio table.
        qb.join((Join) cityJoin, GDAORadioCityDao.Properties.City, CityEntity.class, GDAOCityDao.Properties.Id)
                .where(GDAOCityDao.Properties.State.eq(currentState));
        return wrapEntities(qb.list());
    }

    public static List<Radio> getRadiosOutsideCountry(DaoSession session, long desiredCountry, int desiredMax) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.notEq(desiredCountry))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        if (desiredMax != -1)
            qb.limit(desiredMax);
        return wrapEntities(qb.list());
    }


    /**
     * Always leaves out excludedCountry; a null genreId or countryId drops that filter, and a
     * countryId equal to excludedCountry yields an empty list. No limit is applied.
     */
    public static List<Radio> getRadiosByCountryGenre(DaoSession session, long excludedCountry, Long genreId, Long countryId) {
        QueryBuilder<RadioEntity> qb = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.notEq(excludedCountry))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);

        if (countryId != null) {
            qb.where(GDAORadioDao.Properties.Country.eq(countryId));
        }

        if (genreId != null) {
            qb.join(GDAORadioDao.Properties.Id, RadioGenreEntity.class, GDAORadioGenreDao.Properties.Radio)
                    .where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        }

        return wrapEntities(qb.list());
    }

    /**
     * Returns the first station carrying the slug, or null.
     */
    public static Radio getByRegionalSlug(DaoSession session, String slug) {
        RadioEntity entity = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Regional_slug.eq(slug))
                .limit(1)
                .unique();
        if (entity != null)
            return new Radio(entity);
        return null;
    }

    /**
     * Chooses the wrapping query when the 20 degree longitude window touches ±180. At longitude
     * 165 the east edge is 185, so the wrapping form is used; at 100 the simple box applies.
     */
    public static List<Radio> getClosest(DaoSession session, Location2 location, int desiredMax) {
        Cursor cursor;
        double longRadius = 20;
        double originLongitude = location.getLongitude();
        if (((originLongitude - longRadius) <= -180.0) || ((originLongitude + longRadius) >= 180.0)) {
            cursor = queryClosestWrapping(session, location, desiredMax);
        } else {
            cursor = queryClosestWithinLongitude(session, location, desiredMax);
        }
        if (cursor == null) {
            throw new RuntimeException("getClosest() radio can't return null!");
        }

        // A station linked to several nearby cities comes back in several rows. Because equality
        // uses the radio id, the set keeps only the first, nearest row and its subtitle, so fewer
        // than desiredMax stations can be returned.
        Set<Radio> result = new LinkedHashSet<>();
        try {
            // One query is built with a placeholder id and re-bound for each cursor row instead of
            // building a new query per row.
            Query<RadioEntity> query = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Id.eq(0)).build();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long radioId = cursor.getLong(0);
                // Column 1 is the city name, with ' - ' and the frequency appended when the
                // frequency is non-empty; it becomes the subtitle override.
                String subTitle = cursor.getString(1);
                query.setParameter(0, radioId);
                RadioEntity entity = query.unique();
                if (entity != null) {
                    Radio item = new Radio(entity, subTitle);
                    result.add(item);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when a lookup throws.
            cursor.close();
        }
        return new ArrayList<>(result);
    }

    /**
     * Selects visible stations whose linked city lies strictly inside a box of 20 degrees each way
     * around the location, clamped to ±90 latitude and ±180 longitude. It returns radio id and
     * subtitle columns, at most desiredMax rows.
     */
    public static Cursor queryClosestWithinLongitude(DaoSession session, Location2 location, int desiredMax) {
        double latRadius = 20;
        double longRadius = 20;
        double centerLatitude = location.getLatitude();
        double centerLongitude = location.getLongitude();

        double maxCityLatitude = Math.min(centerLatitude + latRadius, 90.0);
        double minCityLatitude = Math.max(centerLatitude - latRadius, -90.0);
        double maxCityLongitude = Math.min(centerLongitude + longRadius, 180.0);
        double minCityLongitude = Math.max(centerLongitude - longRadius, -180.0);
        // The squared cosine of the latitude scales squared longitude gaps in the ORDER BY to
        // approximate squared ground distance. At latitude 60 the factor is 0.25, so a 1 degree
        // longitude gap weighs the same as a 0.5 degree latitude gap.
        double cosOfBetweenLatitudeAndCurrentLocation = Math.pow(Math.cos(Math.toRadians(centerLatitude)), 2.0);

        // Placeholders ?5 and ?6 each appear twice, and only the longitude term is multiplied by
        // ?7. Ties in distance fall back to the station's ord, and every argument is bound as a
        // string.
        String sql = "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND c.longitude>?3\n" +
                "    AND c.longitude<?4\n" +
                "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                "LIMIT ?8";

        String[] bindArgs = new String[]{
                String.valueOf(minCityLatitude),
                String.valueOf(maxCityLatitude),
                String.valueOf(minCityLongitude),
                String.valueOf(maxCityLongitude),
                String.valueOf(centerLatitude),
                String.valueOf(centerLongitude),
                String.valueOf(cosOfBetweenLatitudeAndCurrentLocation),
                String.valueOf(desiredMax)
        };

        return session.getDatabase().rawQuery(sql, bindArgs);
    }

    /**
     * Runs the same search as queryClosestWithinLongitude, but the longitude test is split into
     * two ranges, ?3 to ?4 and ?5 to ?6, so the window can continue past ±180 on the other side.
     */
    public static Cursor queryClosestWrapping(DaoSession session, Location2 location, int desiredMax) {
        double latRadius = 20;
        double longRadius = 20;
        double centerLatitude = location.getLatitude();
        double centerLongitude = location.getLongitude();

        double maxCityLatitude = Math.min(centerLatitude + latRadius, 90.0);
        double minCityLatitude = Math.max(centerLatitude - latRadius, -90.0);
        double maxCityLongitude = centerLongitude + longRadius;
        double minCityLongitude = centerLongitude - longRadius;
        // When neither edge passes ±180, as at longitude 160 where the east edge is exactly 180,
        // both ranges stay the unwrapped window of 140 to 180.
        double StartBoxMinLongitude = minCityLongitude;
        double EndBoxMaxLongitude = maxCityLongitude;
        // At longitude 170 the window is 150 to 190, which gives the ranges -180 to -170 and 150
        // to 180.
        if (maxCityLongitude > 180) { // wrap right
            EndBoxMaxLongitude = 180;
            StartBoxMinLongitude = minCityLongitude;

            minCityLongitude = -180;
            maxCityLongitude -= 360;
        } else if (minCityLongitude < -180) { //wrap left
            EndBoxMaxLongitude = 180;

            minCityLongitude += 360;
            StartBoxMinLongitude = minCityLongitude;
            minCityLongitude = -180;
        }

        double cosOfBetweenLatitudeAndCurrentLocation = Math.pow(Math.cos(Math.toRadians(centerLatitude)), 2.0);

        String sql = "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND (c.longitude BETWEEN ?3 AND ?4 OR c.longitude BETWEEN ?5 AND ?6) \n" +
                "ORDER BY (ABS(?7 - c.latitude) * ABS(?7 - c.latitude)) + (ABS(?8 - c.longitude) * ABS(?8 - c.longitude)) * ?9 ASC, r.ord ASC\n" +
                "LIMIT ?10";

        String[] bindArgs = new String[] {
                String.valueOf(minCityLatitude),
                String.valueOf(maxCityLatitude),
                String.valueOf(minCityLongitude),
                String.valueOf(maxCityLongitude),

                String.valueOf(StartBoxMinLongitude),
                String.valueOf(EndBoxMaxLongitude),

                String.valueOf(centerLatitude),
                String.valueOf(centerLongitude),

                String.valueOf(cosOfBetweenLatitudeAndCurrentLocation),
                String.valueOf(desiredMax)
        };

        return session.getDatabase().rawQuery(sql, bindArgs);
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSubTitle(Location2 location) {
        if (subTitleOverride != null && !subTitleOverride.isEmpty()) {
            return subTitleOverride;
        }
        if (entity != null) {
            return entity.getSubTitle(location);
        }
        return "";
    }

    @Override
    public long getObjectId() {
        return getRadioId();
    }

    @Override
    public UserData.EntityType getSelectedEntityType() {
        return UserData.EntityType.RADIO;
    }

    @Override
    public List<Item> getItems() {
        // Resetting first makes getStreams read the stream rows again instead of returning a list
        // cached on the entity.
        entity.resetStreams();
        List<Stream> streams = entity.getStreams();
        List<Item> playlist = new ArrayList<>();
        if (streams != null) {
            for (Stream stream : streams) {
                Uri url = Uri.parse(stream.getUrl());
                // Each stream's stored parameters are appended as query parameters to its URL,
                // producing one playlist item per stream, keyed by the stream id.
                Uri.Builder builder = url.buildUpon();
                List<Map.Entry<String, String>> parameters = stream.getParameters();
                for (Map.Entry<String, String> entry : parameters) {
                    builder.appendQueryParameter(entry.getKey(),
                            entry.getValue());
                }
                StreamUrl streamUrl = new StreamUrl(builder.build().toString());
                PlayableWrapper item = new PlayableWrapper(stream.getId(),
                        streamUrl);
                playlist.add(item);
            }
        }
        return playlist;
    }

    @Override
    public boolean isPlayable() {
        // Returns false; the playable entries are the items built by getItems.
        return false;
    }

    @Override
    public String getMediaID() {
        // Produces ids such as Radio:42.
        return "Radio" + ":" + getRadioId();
    }

    @Override
    public String getImageURL() {
        String imageUrl = getImageUrl();
        if (imageUrl != null) {
            // Rewrites the /radios/ path segment to /tvos_radios/; a null URL gives an empty
            // string.
            return imageUrl.replace("/radios/", "/tvos_radios/");
        }
        return "";
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the radio id, so two wrappers of the same station with
        // different subtitles are equal.
        return Long.valueOf(getRadioId()).hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        return (obj instanceof Radio) && (getRadioId() == ((Radio) obj).getRadioId());
    }
}
