package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.RadioEntity;
import com.garlano.mytuner.dataprovider.db.greendao.RadioGenreEntity;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the greenDAO Genre entity.
 */
public class Genre {
    public final com.garlano.mytuner.dataprovider.db.greendao.Genre entity;

    public Genre(com.garlano.mytuner.dataprovider.db.greendao.Genre entity) {
        this.entity = entity;
    }

    /**
     * Genres of the visible radios outside countryId (the world list, as Radio.countByGenre counts
     * them), by name.
     */
    public static List<Genre> getGenresForCountry(DaoSession session, long countryId) {
        QueryBuilder<com.garlano.mytuner.dataprovider.db.greendao.Genre> qb = session.getGenreDao().queryBuilder()
                .distinct()
                .orderAsc(GDAOGenreDao.Properties.Name);
        qb.join((Join) qb.join(GDAOGenreDao.Properties.Id, RadioGenreEntity.class, GDAORadioGenreDao.Properties.Genre),
                        GDAORadioGenreDao.Properties.Radio, RadioEntity.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false), GDAORadioDao.Properties.Country.notEq(countryId));
        List<Genre> genres = new ArrayList<>();
        for (com.garlano.mytuner.dataprovider.db.greendao.Genre entity : qb.list()) {
            genres.add(new Genre(entity));
        }
        return genres;
    }

    public long getId() {
        return entity.getId();
    }

    public String getName() {
        return entity.getName();
    }
}
