package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.hometabs.HomeTab

/**
 * Filter for finding radio list tabs (RADIO_LIST_*)
 */
object RadioListTabFilter {
    /**
     * Check if a tab is a radio list tab
     * Radio list tabs have keys starting with "RADIO_LIST_"
     */
    fun isRadioList(tab: HomeTab): Boolean = tab.key.startsWith("RADIO_LIST_")
}
