/*
 * Builds, for one session, a configuration for each of nineteen DAOs, the DAO that uses it, and a
 * registration of that DAO under its entity class. The constructor takes DaoMaster's configuration
 * map, clones each entry, sets an identity scope of the requested type on the clone, and hands the
 * clone and this session to the DAO. Public final fields expose every configuration and DAO. The
 * getters cover seventeen DAOs: radioCityDao and operationDao are reachable only through their
 * fields.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.util.Map;

/**
 * Holds the DAO configurations and DAO instances of one session.
 */
public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    /**
     * Assigned once in the constructor and final, so each DAO keeps the same configuration object
     * for the whole life of the session.
     */
    public final org.greenrobot.greendao.internal.DaoConfig countryDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig stateDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig cityDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig genreDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig streamDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig radioDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig radioCityDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig radioGenreDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig radioListDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig radioListDetailDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig podcastDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig userSelectedEntityDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig settingsDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig operationDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig appUsageEventDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig appPlaybackEventDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig appSongEventDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig appPodcastEventDaoConfig;
    public final org.greenrobot.greendao.internal.DaoConfig appVolumeChangeEventDaoConfig;

    /**
     * Final and set in the constructor, so the set of DAOs a session offers is fixed when it is
     * built.
     */
    public final GDAOCountryDao countryDao;
    public final GDAOStateDao stateDao;
    public final GDAOCityDao cityDao;
    public final GDAOGenreDao genreDao;
    public final GDAOStreamDao streamDao;
    public final GDAORadioDao radioDao;
    public final GDAORadioCityDao radioCityDao;
    public final GDAORadioGenreDao radioGenreDao;
    public final GDAORadioListDao radioListDao;
    public final GDAORadioListDetailDao radioListDetailDao;
    public final GDAOPodcastDao podcastDao;
    public final GDAOUserSelectedEntityDao userSelectedEntityDao;
    public final GDAOSettingsDao settingsDao;
    public final GDAOOperationDao operationDao;
    public final GDAOAppUsageEventDao appUsageEventDao;
    public final GDAOAppPlaybackEventDao appPlaybackEventDao;
    public final GDAOAppSongEventDao appSongEventDao;
    public final GDAOAppPodcastEventDao appPodcastEventDao;
    public final GDAOAppVolumeChangeEventDao appVolumeChangeEventDao;

    /**
     * The steps run in three phases that must stay in this order. Every configuration gets its
     * identity scope before any DAO is built from it, and every DAO exists before registerDao maps
     * an entity class to it. daoConfigMap must hold an entry for every DAO class used here; a
     * missing one returns null from get and throws NullPointerException on clone. Each DAO
     * receives this session while the constructor is still running, so fields assigned later are
     * still null at that moment.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // For example, DaoMaster.newSession() passes IdentityScopeType.Session, so the
        // GDAOCountryDao entry is cloned and its clone is given a Session-type identity scope.
        countryDaoConfig = daoConfigMap.get(GDAOCountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        stateDaoConfig = daoConfigMap.get(GDAOStateDao.class).clone();
        stateDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(GDAOCityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        genreDaoConfig = daoConfigMap.get(GDAOGenreDao.class).clone();
        genreDaoConfig.initIdentityScope(type);

        streamDaoConfig = daoConfigMap.get(GDAOStreamDao.class).clone();
        streamDaoConfig.initIdentityScope(type);

        radioDaoConfig = daoConfigMap.get(GDAORadioDao.class).clone();
        radioDaoConfig.initIdentityScope(type);

        radioCityDaoConfig = daoConfigMap.get(GDAORadioCityDao.class).clone();
        radioCityDaoConfig.initIdentityScope(type);

        radioGenreDaoConfig = daoConfigMap.get(GDAORadioGenreDao.class).clone();
        radioGenreDaoConfig.initIdentityScope(type);

        radioListDaoConfig = daoConfigMap.get(GDAORadioListDao.class).clone();
        radioListDaoConfig.initIdentityScope(type);

        radioListDetailDaoConfig = daoConfigMap.get(GDAORadioListDetailDao.class).clone();
        radioListDetailDaoConfig.initIdentityScope(type);

        podcastDaoConfig = daoConfigMap.get(GDAOPodcastDao.class).clone();
        podcastDaoConfig.initIdentityScope(type);

        userSelectedEntityDaoConfig = daoConfigMap.get(GDAOUserSelectedEntityDao.class).clone();
        userSelectedEntityDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(GDAOSettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        operationDaoConfig = daoConfigMap.get(GDAOOperationDao.class).clone();
        operationDaoConfig.initIdentityScope(type);

        appUsageEventDaoConfig = daoConfigMap.get(GDAOAppUsageEventDao.class).clone();
        appUsageEventDaoConfig.initIdentityScope(type);

        appPlaybackEventDaoConfig = daoConfigMap.get(GDAOAppPlaybackEventDao.class).clone();
        appPlaybackEventDaoConfig.initIdentityScope(type);

        appSongEventDaoConfig = daoConfigMap.get(GDAOAppSongEventDao.class).clone();
        appSongEventDaoConfig.initIdentityScope(type);

        appPodcastEventDaoConfig = daoConfigMap.get(GDAOAppPodcastEventDao.class).clone();
        appPodcastEventDaoConfig.initIdentityScope(type);

        appVolumeChangeEventDaoConfig = daoConfigMap.get(GDAOAppVolumeChangeEventDao.class).clone();
        appVolumeChangeEventDaoConfig.initIdentityScope(type);

        // GDAOStreamDao keeps the session it receives here and later passes it to each Stream it
        // attaches.
        countryDao = new GDAOCountryDao(countryDaoConfig, this);
        stateDao = new GDAOStateDao(stateDaoConfig, this);
        cityDao = new GDAOCityDao(cityDaoConfig, this);
        genreDao = new GDAOGenreDao(genreDaoConfig, this);
        streamDao = new GDAOStreamDao(streamDaoConfig, this);
        radioDao = new GDAORadioDao(radioDaoConfig, this);
        radioCityDao = new GDAORadioCityDao(radioCityDaoConfig, this);
        radioGenreDao = new GDAORadioGenreDao(radioGenreDaoConfig, this);
        radioListDao = new GDAORadioListDao(radioListDaoConfig, this);
        radioListDetailDao = new GDAORadioListDetailDao(radioListDetailDaoConfig, this);
        podcastDao = new GDAOPodcastDao(podcastDaoConfig, this);
        userSelectedEntityDao = new GDAOUserSelectedEntityDao(userSelectedEntityDaoConfig, this);
        settingsDao = new GDAOSettingsDao(settingsDaoConfig, this);
        operationDao = new GDAOOperationDao(operationDaoConfig, this);
        appUsageEventDao = new GDAOAppUsageEventDao(appUsageEventDaoConfig, this);
        appPlaybackEventDao = new GDAOAppPlaybackEventDao(appPlaybackEventDaoConfig, this);
        appSongEventDao = new GDAOAppSongEventDao(appSongEventDaoConfig, this);
        appPodcastEventDao = new GDAOAppPodcastEventDao(appPodcastEventDaoConfig, this);
        appVolumeChangeEventDao = new GDAOAppVolumeChangeEventDao(appVolumeChangeEventDaoConfig, this);

        // Keys are entity classes, not DAO classes, and several names differ from their DAO. For
        // example, SelectedEntityRecord maps to userSelectedEntityDao, Podcast2 to podcastDao and
        // Operation2 to operationDao.
        registerDao(Country.class, countryDao);
        registerDao(State.class, stateDao);
        registerDao(CityEntity.class, cityDao);
        registerDao(Genre.class, genreDao);
        registerDao(Stream.class, streamDao);
        registerDao(RadioEntity.class, radioDao);
        registerDao(RadioCity.class, radioCityDao);
        registerDao(RadioGenreEntity.class, radioGenreDao);
        registerDao(RadioList.class, radioListDao);
        registerDao(RadioListDetail.class, radioListDetailDao);
        registerDao(Podcast2.class, podcastDao);
        registerDao(SelectedEntityRecord.class, userSelectedEntityDao);
        registerDao(SettingEntity.class, settingsDao);
        registerDao(Operation2.class, operationDao);
        registerDao(AppUsageEvent.class, appUsageEventDao);
        registerDao(AppPlaybackEvent.class, appPlaybackEventDao);
        registerDao(AppSongEvent.class, appSongEventDao);
        registerDao(AppPodcastEvent.class, appPodcastEventDao);
        registerDao(AppVolumeChangeEvent.class, appVolumeChangeEventDao);
    }
    
    /**
     * Each getter returns the same instance as its public field; no copy is made.
     */
    public GDAOAppPlaybackEventDao getAppPlaybackEventDao() {
        return appPlaybackEventDao;
    }

    public GDAOAppPodcastEventDao getAppPodcastEventDao() {
        return appPodcastEventDao;
    }

    public GDAOAppSongEventDao getAppSongEventDao() {
        return appSongEventDao;
    }

    public GDAOAppUsageEventDao getAppUsageEventDao() {
        return appUsageEventDao;
    }

    public GDAOAppVolumeChangeEventDao getAppVolumeChangeEventDao() {
        return appVolumeChangeEventDao;
    }

    public GDAOCityDao getCityDao() {
        return cityDao;
    }

    public GDAOCountryDao getCountryDao() {
        return countryDao;
    }

    public GDAOGenreDao getGenreDao() {
        return genreDao;
    }

    public GDAOPodcastDao getPodcastDao() {
        return podcastDao;
    }

    public GDAORadioDao getRadioDao() {
        return radioDao;
    }

    public GDAORadioGenreDao getRadioGenreDao() {
        return radioGenreDao;
    }

    public GDAORadioListDao getRadioListDao() {
        return radioListDao;
    }

    public GDAORadioListDetailDao getRadioListDetailDao() {
        return radioListDetailDao;
    }

    public GDAOSettingsDao getSettingsDao() {
        return settingsDao;
    }

    public GDAOStateDao getStateDao() {
        return stateDao;
    }

    public GDAOStreamDao getStreamDao() {
        return streamDao;
    }

    public GDAOUserSelectedEntityDao getUserSelectedEntityDao() {
        return userSelectedEntityDao;
    }

}
