/*
 * Chooses the radio to start with: first the one whose id is stored in preferences, then the first
 * radio for the default country, then the first top radio.
 */
package com.garlano.ituner.usecases.playables;

import com.garlano.ituner.BaseApplication;
import com.garlano.ituner.preference.CountryPreference;
import com.garlano.itunerlib.StringResources;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PlayablesUseCase {

    public static final PlayablesUseCase instance = new PlayablesUseCase();

    public final Radio getDefaultPlayable() {
        // -1 means no radio id is stored.
        long lastRadioId = PreferenceHelper.getLong(BaseApplication.Companion.getInstance(), StringResources.string_7f14040e, -1);
        DaoSession daoSession = BaseApplication.Companion.getInstance().getDaoSession();

        if (lastRadioId != -1) {
            // With a stored id the fallbacks are skipped, and the lookup's result is returned even
            // if it finds nothing.
            return Radio.getById(daoSession, lastRadioId);
        }

        List<Radio> radios = Radio.getRadiosByCountry(daoSession, CountryPreference.INSTANCE.getDefaultCountry().getId(), 1);
        // Falls back to the top radios only when the country query gives null or an empty list.
        if (radios == null || radios.isEmpty()) {
            radios = Radio.getTopRadios(daoSession, 1);
        }
        // Returns null when both queries give null or an empty list.
        return radios != null ? CollectionsKt.firstOrNull(radios) : null;
    }
}
