/*
 * Suspending callable that refreshes the application's games repository when invoked.
 */
package com.garlano.ituner

class GamesRepositoryRefreshCoroutine(
    private val app: BaseApplication
) {
    suspend operator fun invoke() {
        app.gamesRepository.refresh()
    }
}
