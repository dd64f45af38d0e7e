/*
 * Starts ANR monitoring, then filters ANR stack traces, adds ad context to them and logs them. On
 * Android R and newer, ANRLogExtractor delivers traces through AnrLogCallback. Older versions use
 * LegacyAnrScheduler with reportError. Both paths reach sendAnrReport, which skips traces whose
 * header shows a runnable main thread and prepends the current ad object references before
 * logging.
 */
package p.haeg.mediation

import android.os.Build
import com.mibefen.sdk.engine.MibeFen
import kotlinx.coroutines.F

/**
 * Returns quietly when there is no context or the package check fails; exceptions during setup are
 * logged, not thrown.
 */
fun startAnrMonitor(taskDispatcher: F) {
    try {
        val appContext = MibeFen.getContext() ?: return
        if (!ClassUtils.isPackageInstalled(
                appContext,
                GlobalParamsConfig.instance.packageName
            )
        ) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ANRLogExtractor.collectAnr(
                appContext,
                taskDispatcher = taskDispatcher,
                AnrLogCallback
            )
        } else {
            LegacyAnrScheduler.schedule(::reportError)
        }
    } catch (e: Exception) {
        Logger3.logError(e)
    }
}

/**
 * Errors that have no cause are ignored.
 */
fun reportError(error: AnrError) {
    error.cause?.stackTraceToString()?.let {
        logAnr(it)
    }
}

fun logAnr(anrData: String, tag: String = "ANR") {
    sendAnrReport(anrData, tag)
}

fun sendAnrReport(anrData: String, tag: String) {
    // Splits only at the first closing parenthesis, so anrArr holds at most two parts: the header
    // and the rest of the trace.
    val anrArr = Regex("\\)").split(anrData, 2)
    if (anrArr.size > 1 &&
        !anrArr[0].contains("state = RUNNABLE") &&
        !anrArr[0].contains("tid=1 Runnable")
    ) {
        val records = if (AdCore.instance.getAdObjectList().isMediationIntegrated()) {
            AdCore.instance.getAdObjectList().directMediationAdReferences.toString() + "\n\n" + anrData
        } else {
            AdCore.instance.getAdObjectReferences().toString() + "\n\n" + anrData
        }
        // Traces pointing into the SDK's own packages are reported as SDK ANRs
        if (anrArr[1].contains("p.haeg.w") || anrArr[1].contains("com.mibefen")) {
            Logger2.log(
                ErrorType.SDK_ANR, tag, records
            )
        } else {
            Logger2.log(
                ErrorType.APP_ANR, tag, records
            )
        }
    }
}
