package com.garlano.ituner.usecases.volume

import com.garlano.ituner.BaseApplication
import com.garlano.mytuner.dataprovider.db.objects.EventStore
import java.util.Date

/**
 * Records each change of the playback volume the user makes (0..1 of the maximum) as a volume
 * change row, from the last volume seen to the new one; the stats upload sends them.
 */
class VolumeUseCase {

    private var lastVolume: Float? = null

    fun setVolume(volume: Float) {
        EventStore.insertEvent(BaseApplication.getInstance().daoSession, Date(), lastVolume ?: volume, volume)
        lastVolume = volume
    }
}
