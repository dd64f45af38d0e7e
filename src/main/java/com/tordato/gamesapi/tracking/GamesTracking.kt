/*
 * Both entry points have empty bodies, so calling either one does nothing.
 */
package com.tordato.gamesapi.tracking

import android.app.Application

object GamesTracking {

    fun configure(context: Application) {
    }

    suspend fun initialize(context: Application) {
    }

}
