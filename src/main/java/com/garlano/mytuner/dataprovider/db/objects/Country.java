package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.RadioEntity;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the greenDAO Country entity. code is the lowercase ISO code, e.g. "us".
 */
public class Country {
    public final com.garlano.mytuner.dataprovider.db.greendao.Country entity;

    public Country(com.garlano.mytuner.dataprovider.db.greendao.Country entity) {
        this.entity = entity;
    }

    private static List<Country> wrapCountries(List<com.garlano.mytuner.dataprovider.db.greendao.Country> entities) {
        List<Country> list = new ArrayList<>();
        for (com.garlano.mytuner.dataprovider.db.greendao.Country entity : entities) {
            list.add(new Country(entity));
        }
        return list;
    }

    public static Country getById(DaoSession session, long id) {
        com.garlano.mytuner.dataprovider.db.greendao.Country entity = session.getCountryDao().load(id);
        return entity != null ? new Country(entity) : null;
    }

    public static Country getByCode(DaoSession session, String code) {
        com.garlano.mytuner.dataprovider.db.greendao.Country entity = session.getCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Code.eq(code))
                .limit(1)
                .unique();
        return entity != null ? new Country(entity) : null;
    }

    /** The country of the city nearest to location; null when no city is near (±20°). */
    public static Country getNearest(DaoSession session, Location2 location) {
        City city = City.findNearest(session, location);
        return city != null ? getById(session, city.getCountryId()) : null;
    }

    /** Countries shown in the country choice, by name. */
    public static List<Country> loadVisibleCountries(DaoSession session) {
        return wrapCountries(session.getCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(true))
                .orderAsc(GDAOCountryDao.Properties.Name)
                .list());
    }

    /** Countries other than excludedCountryId that have at least one visible radio, by name. */
    public static List<Country> loadCountriesWithVisibleRadios(DaoSession session, long excludedCountryId) {
        QueryBuilder<com.garlano.mytuner.dataprovider.db.greendao.Country> qb = session.getCountryDao().queryBuilder()
                .distinct()
                .where(GDAOCountryDao.Properties.Id.notEq(excludedCountryId))
                .orderAsc(GDAOCountryDao.Properties.Name);
        qb.join(GDAOCountryDao.Properties.Id, RadioEntity.class, GDAORadioDao.Properties.Country)
                .where(GDAORadioDao.Properties.Hidden.eq(false));
        return wrapCountries(qb.list());
    }

    public long getId() {
        return entity.getId();
    }

    public String getCode() {
        return entity.getCode();
    }

    public String getName() {
        return entity.getName();
    }

    public boolean isShowInList() {
        return Boolean.TRUE.equals(entity.getShowInList());
    }

    public boolean getShowInList() {
        return isShowInList();
    }

    /** The flag drawable, as a resource name for Resources.getIdentifier. */
    public String getDrawablePath() {
        return "drawable/flag_" + getCode();
    }
}
