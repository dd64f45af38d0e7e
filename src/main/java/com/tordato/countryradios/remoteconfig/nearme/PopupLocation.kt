package com.tordato.countryradios.remoteconfig.nearme

/**
 * Where the location-permission popup appears; [id] is the value of "popup_location" in remote
 * config SHOW_LOCATION_POPUP_SETTINGS.
 */
enum class PopupLocation(val id: Int) {
    DO_NOT_SHOW(0),
    SHOW_AT_MAIN_ACTIVITY(1),
    SHOW_AT_TAB_NEAR_ME(2),
    AFTER_PLAY(3),
}
