/*
 * Runs when the suggestions alarm fires, loading playable suggestions and posting them as a
 * notification. onReceive accepts only the show-suggestions action and calls goAsync so the work
 * can outlive onReceive. A fresh coroutine scope loads items on IO and switches to the main thread
 * to show them; in every case it then finishes the pending result and cancels the scope.
 * createIntent builds the intent that the scheduler wraps in its alarm.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.ituner.usecases.playables.TabPlayablesUseCase
import com.garlano.ituner.usecases.playables.suggestions.SuggestionResult
import com.garlano.ituner.usecases.playables.suggestions.WidgetSuggestionsUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentContentAlarmReceiver : BroadcastReceiver() {

    /**
     * Builds a new use case and its repositories on each alarm; only the home tabs repository is
     * taken from the application.
     */
    private fun createSuggestionsUseCase(): WidgetSuggestionsUseCase {
        val homeTabsRepository: HomeTabsRepository = BaseApplication.getInstance().homeTabsRepository
        val contentRepository = ContentRepository(LocationUseCase.instance)

        return WidgetSuggestionsUseCase(
                UserContentRepository(),
                TabPlayablesUseCase(homeTabsRepository, contentRepository),
                PlayablesUseCase2(homeTabsRepository, contentRepository))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        if (intent.action != "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS") return

        val pendingResult: PendingResult = goAsync()
        loadAndShowSuggestions(pendingResult)
    }

    private fun loadAndShowSuggestions(pendingResult: PendingResult) {
        // A private Job-backed scope, cancelled in finally, so the coroutine is not tied to any
        // component lifecycle.
        val scope = CoroutineScope(Job())
        scope.launch(Dispatchers.IO) {
            try {
                val suggestionsUseCase = createSuggestionsUseCase()
                val suggestions: SuggestionResult = suggestionsUseCase.loadWidgetItems()
                // A negative schedule delay means no notification; the early return still runs the
                // finally block.
                if (suggestions.scheduleDelay < 0) return@launch
                withContext(Dispatchers.Main){
                    showNotification(suggestions)
                }
            } catch (e: Throwable) {
                // Errors from loading or switching threads are recorded to Crashlytics rather than
                // crashing the receiver.
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
                scope.cancel("Reached finally block in AlarmReceiver")
            }
        }
    }

    /**
     * Notification errors are caught here, so they are recorded without failing the coroutine.
     */
    private fun showNotification(suggestions: SuggestionResult) {
        try {
            NotificationSuggestions.showSuggestions(BaseApplication.getInstance(), "com.tordato.radios.fi", suggestions.firstItem, suggestions.secondItem, suggestions.thirdItem, suggestions.fourthItem)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(
                    context,
                    RecentContentAlarmReceiver::class.java)
                    .apply { action = "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS" }

        }
    }

}
