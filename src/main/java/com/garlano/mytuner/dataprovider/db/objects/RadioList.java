/*
 * Wraps a stored radio list entity and offers two queries over the lists table. getAllRadioLists
 * joins each list to its detail rows and then to the radio table, keeping only lists that contain
 * at least one visible station, ordered by rank, with distinct collapsing the per-station rows.
 * hasMultipleRadioLists instead counts every stored list, including lists whose stations are all
 * hidden.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.RadioEntity;
import com.garlano.mytuner.dataprovider.db.greendao.RadioListDetail;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class RadioList implements Identifiable {
    public final com.garlano.mytuner.dataprovider.db.greendao.RadioList entity;

    public RadioList(com.garlano.mytuner.dataprovider.db.greendao.RadioList entity) {
        this.entity = entity;
    }

    /**
     * A null input gives null; null elements are dropped.
     */
    private static List<RadioList> wrapRadioLists(List<com.garlano.mytuner.dataprovider.db.greendao.RadioList> entities) {
        if (entities == null)
            return null;
        List<RadioList> list = new ArrayList<>();
        for (com.garlano.mytuner.dataprovider.db.greendao.RadioList entity : entities) {
            if (entity != null) {
                list.add(new RadioList(entity));
            }
        }
        return list;
    }

    public static List<RadioList> getAllRadioLists(DaoSession session) {
        QueryBuilder<com.garlano.mytuner.dataprovider.db.greendao.RadioList> qb = session.getRadioListDao().queryBuilder()
                .orderAsc(GDAORadioListDao.Properties.Rank)
                .distinct();
        // The inner join goes from a list to its detail rows and the outer join from those rows to
        // the station; the raw Join cast lets the second join chain from the first.
        qb.join((org.greenrobot.greendao.query.Join) qb.join(GDAORadioListDao.Properties.Id, RadioListDetail.class, GDAORadioListDetailDao.Properties.Radio_list), GDAORadioListDetailDao.Properties.Radio, RadioEntity.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false));
        return wrapRadioLists(qb.list());
    }

    public static boolean hasMultipleRadioLists(DaoSession session) {
        // True when more than one list row exists at all.
        return session.getRadioListDao().count() > 1;
    }

    public long getId() {
        return entity.getId();
    }

    public String getName() {
        return entity.getName();
    }
}
