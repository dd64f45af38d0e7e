package com.tordato.gamesapi.tracking

import android.app.Application

/**
 * Both methods have empty bodies, so calling them has no effect.
 */
object GamesTracking {

    fun configure(application: Application) {
    }

    suspend fun initialize(application: Application) {
    }

}
