/*
 * Finds an ANR entry in the app's recorded process exit reasons and hands a trimmed main-thread
 * trace to a callback. collectAnr gets the ActivityManager and passes it to scheduleAnrLookup,
 * which starts a coroutine on the given dispatcher with a 60-second limit. extractAnrTrace reads
 * the trace stream and cuts out the "main" thread block. The shared anrReported flag stops later
 * lookups once a trimmed trace has been delivered.
 */
package p.haeg.mediation

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import androidx.annotation.VisibleForTesting
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@SuppressLint("ObsoleteSdkInt")
object ANRLogExtractor {
    /**
     * Set only after a trimmed trace reaches the callback. It is checked before launching and
     * again before reading.
     */
    private val anrReported = AtomicBoolean(false)

    fun collectAnr(
        context: Context,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit,
    ) {
        val activityService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityService.scheduleAnrLookup(taskDispatcher, anrLogExtractorCallback)
    }

    @VisibleForTesting
    internal fun ActivityManager.scheduleAnrLookup(
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        if (anrReported.get()) return
        ScopeProvider.getLazyScope().launch(taskDispatcher) {
            // If the lookup and read take longer than 60000 ms, the block is cancelled and its
            // null result is ignored.
            withTimeoutOrNull(60000L) {
                try {
                    // A null package, pid 0 and limit 0 ask for all of this app's recorded exits.
                    // If none has REASON_ANR, first throws NoSuchElementException, which is
                    // swallowed.
                    extractAnrTrace(
                        this@scheduleAnrLookup
                            .getHistoricalProcessExitReasons(null, 0, 0)
                            .first { it.reason == ApplicationExitInfo.REASON_ANR },
                        anrLogExtractorCallback
                    )
                } catch (e: NoSuchElementException) {
                    // ignore
                }
            }
        }
    }

    private fun extractAnrTrace(
        applicationExitInfo: ApplicationExitInfo,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        try {
            if (anrReported.get()) return
            // A null trace stream skips all reading and callbacks.
            applicationExitInfo.traceInputStream?.use {
                InputStreamReader(it).use { input ->
                    BufferedReader(input).use { buffer ->
                        val trace =
                            buffer.lines().collect(Collectors.joining("\n"))
                        try {
                            //take from full trace only main thread and until first empty line
                            val mainThreadTrace = trace.substring(
                                trace.indexOf(
                                    trace.split("\n")
                                        .first { line -> line.startsWith("\"main\"") }
                                )
                            ).let { mainTrace ->
                                mainTrace.split("\n").let { splittedStr ->
                                    val firstEmpty = splittedStr.indexOfFirst { it.isEmpty() }
                                    // Example: the main block lines are "main", "at a", "at b",
                                    // "", so firstEmpty is 3. The text is cut at the first
                                    // occurrence of "at b", which keeps only "main\nat a\n". With
                                    // no empty line, index -2 throws and the full-trace fallback
                                    // runs.
                                    val firstStrOfLastBlock = splittedStr[firstEmpty - 1]
                                    mainTrace.substring(0, mainTrace.indexOf(firstStrOfLastBlock))
                                }
                            }
                            // The kept text ends in a newline, so the process id goes on its own
                            // line.
                            anrLogExtractorCallback(
                                mainThreadTrace + "ProcessId = ${applicationExitInfo.pid}\n",
                                "ANR"
                            )
                            anrReported.set(true)//only first
                        } catch (e: Exception) {
                            // This fallback leaves anrReported false, so a later call can report
                            // again.
                            anrLogExtractorCallback(trace, "ANR_TRACE_TOTAL")
                            Logger3.logException(e)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Logger3.logException(e)
        }
    }

}
