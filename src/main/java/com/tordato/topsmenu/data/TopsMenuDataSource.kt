package com.tordato.topsmenu.data

interface TopsMenuDataSource {
    /**
     * Reads the tops-menu settings again; [refreshRemoteConfig] re-reads them from remote config,
     * [canNotifyChange] lets a changed setting count as a change to announce.
     */
    suspend fun refresh(refreshRemoteConfig: Boolean, canNotifyChange: Boolean)
}
