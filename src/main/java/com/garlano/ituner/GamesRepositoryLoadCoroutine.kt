/*
 * Suspending callable that loads the application's games repository when invoked.
 */
package com.garlano.ituner

class GamesRepositoryLoadCoroutine(
    private val app: BaseApplication
) {
    suspend operator fun invoke() {
        app.gamesRepository.load()
    }
}
