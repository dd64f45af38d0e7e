/*
 * Reads and writes string values in a key-value settings table, one row per key. Reads go through
 * getSettingOrDefault, which returns the stored value or the given default; getLongSetting parses
 * that value, and putSetting updates the row for a key or inserts one.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;
import com.garlano.mytuner.dataprovider.db.greendao.SettingEntity;

public abstract class SettingsHelper {
    /**
     * A missing key and a value that is not a base-10 long, such as 12a, both give the default.
     */
    public static Long getLongSetting(DaoSession session, final String key, final Long defaultValue) {
        final String stringified = getSetting(session, key);
        Long answer = defaultValue;
        if (stringified != null) {
            try {
                answer = Long.parseLong(stringified);
            } catch (final NumberFormatException e) {
                answer = defaultValue;
            }
        }
        return answer;
    }

    public static String getSetting(DaoSession session, String key) {
        return getSettingOrDefault(session, key, null);
    }

    /**
     * A null session or key throws NullPointerException before any query runs; unique() expects at
     * most one row per key.
     */
    public static String getSettingOrDefault(DaoSession session, String key, String defaultValue) {
        if (session == null) {
            throw new NullPointerException("The session should not be null!");
        }

        if (key == null) {
            throw new NullPointerException("The key string should not be null!");
        }

        SettingEntity setting = session.getSettingsDao().queryBuilder()
                .where(GDAOSettingsDao.Properties.Key.eq(key))
                .unique();

        String result = defaultValue;

        if (setting!= null) {
            // A stored row with a null value returns null, not the default.
            result = setting.getValue();
        }
        return result;
    }

    /**
     * Looks up the key first so that an existing row is changed in place.
     */
    public static void putSetting(DaoSession session, String key, String value) {
        SettingEntity setting = session.getSettingsDao().queryBuilder()
                .where(GDAOSettingsDao.Properties.Key.eq(key))
                .unique();
        if (setting != null) {
            setting.setValue(value);
            session.getSettingsDao().update(setting);
            return;
        }
        setting = new SettingEntity();
        setting.setKey(key);
        setting.setValue(value);
        // Inserts a new row only when no row with the same key exists.
        session.getSettingsDao().insert(setting);
    }
}
