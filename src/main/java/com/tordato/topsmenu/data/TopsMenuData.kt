package com.tordato.topsmenu.data

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The tops-menu (data-collection dialog) setting, as remote config gives it under
 * POPUP_CONSENT_WARNING; null while the key is unknown.
 */
object TopsMenuData : TopsMenuDataSource {

    private const val REMOTE_KEY = "POPUP_CONSENT_WARNING"

    /** The setting the last refresh read. */
    @Volatile
    var dialogVersion: Long? = null
        private set

    private val changes = MutableStateFlow<Long?>(null)

    /** The last setting announced as a change. */
    val changedVersion: StateFlow<Long?> = changes

    override suspend fun refresh(refreshRemoteConfig: Boolean, canNotifyChange: Boolean) {
        if (!refreshRemoteConfig) return
        val config = FirebaseRemoteConfig.getInstance()
        val version = if (config.all.containsKey(REMOTE_KEY)) config.getValue(REMOTE_KEY).asLong() else null
        val changed = version != dialogVersion
        dialogVersion = version
        if (changed && canNotifyChange) changes.value = version
    }
}
