/*
 * Immutable near-me popup settings with value equality over both fields, so two configs parsed
 * from the same JSON compare equal.
 */
package com.tordato.countryradios.remoteconfig.nearme

class NearMePopupRemoteConfig(
    val popupLocation: PopupLocation,
    val showAtSession: Int,
) {

    /**
     * True only for DO_NOT_SHOW; every other location still depends on showAtSession.
     */
    val isDoNotShow: Boolean get() = popupLocation == PopupLocation.DO_NOT_SHOW

    companion object {
        /**
         * Shared instance used when parsing fails: it shows the popup after play from session 0,
         * so shouldShowPopup imposes no listen-count wait.
         */
        private val defaultConfig =
            NearMePopupRemoteConfig(
                popupLocation = PopupLocation.AFTER_PLAY,
                showAtSession = 0,
            )

        fun getDefault(): NearMePopupRemoteConfig = defaultConfig
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NearMePopupRemoteConfig) return false

        if (popupLocation != other.popupLocation) return false
        if (showAtSession != other.showAtSession) return false

        return true
    }

    override fun hashCode(): Int {
        var result = popupLocation.hashCode()
        result = 31 * result + showAtSession.hashCode()
        return result
    }

    override fun toString(): String =
        "NearMePopupRemoteConfig(popupLocation=$popupLocation, showAtSession=$showAtSession)"
}
