/*
 * Holds process-wide values for the SDK: a session UUID and start time, the package name, the app
 * version, a request counter and the WebView user agent. Most values are computed lazily on first
 * use and then stay fixed for the process. performFetchUserAgent takes the user agent from memory,
 * then from storage under "ua" if the SDK version is unchanged, and finally from a new WebView on
 * the main thread. The WebView path and setUserAgentFromWebView write the new value back to
 * storage. initialize runs that fetch once and pins the session UUID and start time when it
 * completes.
 */
package p.haeg.mediation

import android.os.Build
import android.webkit.WebView
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.storage.AHStorage
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GlobalParamsConfig {

    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var apiKey: String
    private val fetchStarted = AtomicBoolean(false)
    private val userAgentSet = AtomicBoolean(false)

    /**
     * Fixed on first access; initialize forces it after the user agent fetch, unless a caller
     * reads it earlier.
     */
    private val sessionUuidProvider = lazy { UUID.randomUUID() }
    private val startTimeProvider = lazy { System.currentTimeMillis() }


    private val packageNameProvider = lazy {
        // Kotlin's lazy also caches a null result, so a null context at first access yields null
        // for the rest of the process.
        MibeFen.getContext()?.getPackageName();
    }

    private val appVersionProvider = lazy {
        val context = MibeFen.getContext()
        context?.let {
            // An app with a null versionName gets "", while a null context caches null.
            MibeFen.getContext()?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        }
    }

    private var userAgent: String = ""

    /**
     * Evaluated once when the object is first loaded; a missing "sdk_last_version" defaults to
     * "0", so a first run counts as new.
     */
    private val isNewSdkVersion = checkSdkVersionChanged()

    val isNewSdk: Boolean get() = isNewSdkVersion
    private var requestCount = 0
    /**
     * Pre-increment: the first call returns 1, the next 2.
     */
    fun nextRequestId(): Int = ++requestCount
    fun getSessionUuid(): UUID = sessionUuidProvider.value
    private fun getStartTimeMillis(): Long = startTimeProvider.value
    fun getSessionDurationSeconds(): Long {
        // Truncates to whole seconds: 2,999 ms elapsed gives 2.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getStartTimeMillis())
    }
    fun getPackageName(): String? = packageNameProvider.value

    fun getAppVersion(): String? = appVersionProvider.value
    fun getUserAgent(): String = userAgent
    /**
     * Only the WebView paths set the flag, so a user agent restored from storage still counts as
     * missing.
     */
    fun isUserAgentMissing(): Boolean = !userAgentSet.get()
    fun performFetchUserAgent(
        callback: () -> Unit
    ) {
        if (getUserAgent().isNotEmpty()) {
            callback()
            return
        }
        // A stored user agent is trusted only when the stored SDK version matches; after a version
        // change a fresh one is read from a WebView.
        if (!isNewSdkVersion) {
            AHStorage.getInstance().getString("ua", null)?.let {
                userAgent = it
                callback()
                return
            }
        }

        // A WebView can only be created on the main thread
        if (ClassUtils.isMainThread()) {
            loadUserAgentFromWebView()
            callback()
        } else {
            // When this path is taken, the callback also runs on the main thread.
            ScopeProvider.getScope().launch(Dispatchers.Main) {
                loadUserAgentFromWebView()
                callback()
            }
        }
    }

    fun setUserAgentFromWebView(userAgentFromRunningWebview: String?) {
        // The first non-empty value wins; once the flag is set, by this method or by
        // loadUserAgentFromWebView, later values are ignored.
        if (!userAgentSet.get() && !userAgentFromRunningWebview.isNullOrEmpty()) {
            userAgentSet.set(true)
            userAgent = userAgentFromRunningWebview
            updateUserAgentInStorage(userAgent)
        }
    }

    private fun loadUserAgentFromWebView() {
        // With no context nothing is loaded and userAgent stays as it was, yet the caller still
        // invokes its callback.
        MibeFen.getContext()?.let {
            try {
                userAgent =  WebView(it).settings.userAgentString
                updateUserAgentInStorage(userAgent)
                userAgentSet.set(true)
            } catch (e: Exception) {
                Logger.log(e)
            }
        }
    }
    fun initialize() {
        // Only the first call starts a fetch; later calls return immediately.
        if (fetchStarted.get()) return
        fetchStarted.set(true)

        GlobalParamsConfig.performFetchUserAgent {
            getSessionUuid();
            getStartTimeMillis();
        }
    }
    private fun checkSdkVersionChanged(): Boolean {
        return "2.23.0" != AHStorage.getInstance().getString(
            "sdk_last_version",
            "0",
        )
    }
    private fun updateUserAgentInStorage(userAgent: String?) {
        AHStorage.getInstance().putString("ua", userAgent)
    }

    val nonFujitsuCheck: Boolean by lazy {
        // A null manufacturer counts as non-Fujitsu, and the match ignores case.
        !(Build.MANUFACTURER?.contains("fujitsu", ignoreCase = true) ?: false)
    }


}
