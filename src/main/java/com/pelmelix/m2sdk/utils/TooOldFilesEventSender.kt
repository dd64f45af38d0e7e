/*
 * Reports a too-old file as one event under "tag_transmit". The event name is the file name's
 * getPrefix result followed by "transmit_files_too_old".
 */
package com.pelmelix.m2sdk.utils

import java.io.File

object TooOldFilesEventSender {

    suspend fun send(file: File) {
        FirebaseAnalyticsEvents.analyticsEvents?.pushEvent(
            "tag_transmit",
            file.name.getPrefix() + FirebaseAnalyticsEvents.TRANSMIT_TOO_OLD
        )
    }
}
