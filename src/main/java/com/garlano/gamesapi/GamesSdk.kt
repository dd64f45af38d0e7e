/*
 * Wraps access to a games repository. The constructor arguments are not stored, and repository
 * returns the same NoOpGamesRepository object on every read.
 */
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository

class GamesSdk(
    application: Application,
    applicationId: String,
    appVersionName: String,
    isTestMode: Boolean,
) {
    val repository: GamesRepository
        get() = NoOpGamesRepository
}
