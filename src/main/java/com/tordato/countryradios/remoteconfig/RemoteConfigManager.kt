/*
 * Reads the app's Firebase Remote Config values and turns them into typed settings for grid
 * layout, ads, the splash screen, the consent popup and the near-me popup. The three flags and two
 * popup configs are read into private fields at construction and again on each refresh().
 * Tooltips, latestNearMeConfig and shouldShowDbUpdateToast instead query Firebase on every access.
 * Every fetch method follows one pattern: a value from the remote or in-app default source is
 * parsed with a fallback on failure, and a key absent from both gets a fixed default. Layout
 * properties combine the grid-four flag with a tablet check that needs both an integer resource
 * equal to 3 and a wide enough current window.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.garlano.ituner.analytics2.Analytics
import com.tordato.countryradios.IntegerRes
import com.tordato.countryradios.remoteconfig.cmppopup.ConsentPopupConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupConfigParser
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.AdIntervalProvider
import com.tordato.countryradios.screens.common.adapters.FlagAwareColumnCountProvider
import com.tordato.countryradios.screens.common.adapters.FlagAwareColumnCountProvider.CompactColumnCount
import com.tordato.countryradios.screens.common.adapters.FlagAwareColumnCountProvider.WideColumnCount
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigManager(
    private val application: Application,
    private val analyticsManager: Analytics
) {
    /**
     * Cached results of the fetch methods; they change only when loadConfig runs, from init or
     * refresh().
     */
    private var isGridFourEnabled: Boolean = false
    private var isPlayerDetailMrecEnabled: Boolean = false
    private var isSplashOneHourEnabled: Boolean = false

    /**
     * Replaced only by loadConfig; it starts as the shared default, so it always holds a config
     * even before the first load.
     */
    var consentConfig: ConsentPopupConfig = ConsentPopupConfig.getDefault()
        private set

    private var nearMeConfig: NearMePopupRemoteConfig = NearMePopupRemoteConfig.getDefault()

    /**
     * Runs after the field initializers above, so the first load overwrites their defaults; it
     * calls FirebaseRemoteConfig.getInstance(), so Firebase must be initialised before this class
     * is constructed.
     */
    init {
        loadConfig()
    }

    /**
     * Re-reads every cached value, then calls the onConfigLoaded hook; it sees only values already
     * activated in Firebase, since this class never fetches or activates itself.
     */
    fun refresh() {
        loadConfig()
        onConfigLoaded()
    }

    private fun loadConfig() {
        nearMeConfig = fetchNearMeConfig()
        isGridFourEnabled = fetchUseGridFour()
        isPlayerDetailMrecEnabled = fetchPlayerDetailMrecEnabled()
        isSplashOneHourEnabled = fetchSplashOneHour()
        consentConfig = fetchConsentConfig()
    }

    private fun fetchConsentConfig(): ConsentPopupConfig {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue("CONSENT_CONFIGURATION")
        // Remote and in-app default values are parsed, and any parse exception falls back to the
        // default config; the static source (key in neither place) gets the default directly.
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                ConsentPopupConfig.parse(
                    json = data.asString()
                )
            }.getOrDefault(ConsentPopupConfig.getDefault())
            else -> ConsentPopupConfig.getDefault()
        }
    }

    // Default is to show MREC
    private fun fetchPlayerDetailMrecEnabled(): Boolean {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue("ENABLE_PLAYER_DETAIL_MREC")
        // A value that asBoolean cannot convert yields false here, so a malformed value hides the
        // MREC, while a key missing from both sources shows it.
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                data.asBoolean()
            }.getOrDefault(false)
            else -> true
        }
    }

    private fun fetchNearMeConfig(): NearMePopupRemoteConfig {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue("SHOW_LOCATION_POPUP_SETTINGS")
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                NearMePopupConfigParser.parse(
                    json = data.asString()
                )
            }.getOrDefault(NearMePopupRemoteConfig.getDefault())
            else -> NearMePopupRemoteConfig.getDefault()
        }
    }

    /**
     * Not cached: the tooltips getter calls this, so each read of that property parses the JSON
     * again.
     */
    private fun fetchTooltips(): List<TooltipData> {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue("TOOLTIPS")
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                TooltipParser.parseTooltips(
                    json = data.asString()
                )
            }.getOrDefault(TooltipParser.emptyTooltips)
            else -> TooltipParser.emptyTooltips
        }
    }

    private fun fetchUseGridFour(): Boolean {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue(KEY_USE_GRID_FOUR)
        // Same split as the MREC flag: an unparseable value gives false, a key absent from both
        // sources gives true.
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                data.asBoolean()
            }.getOrDefault(false)
            // Default is to enable grid4
            else -> true
        }
    }

    private fun fetchSplashOneHour(): Boolean {
        val frc = FirebaseRemoteConfig.getInstance()
        val data = frc.getValue("SPLASH_1_HOUR")
        // Both fallback cases give false, so the one-hour splash is on only when a readable true
        // value is present.
        return when (data.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                data.asBoolean()
            }.getOrDefault(false)
            else -> false
        }
    }

    val tooltips: List<TooltipData> get() = fetchTooltips()

    /**
     * Fetches and parses again on each access, unlike nearMeConfig, which keeps the value from the
     * last load.
     */
    val latestNearMeConfig: NearMePopupRemoteConfig get() = fetchNearMeConfig()

    /**
     * Four columns when the tablet layout and the grid-four flag both hold; otherwise the
     * grid_columns resource, e.g. 3 on a device where isTabletDevice holds but the window is
     * narrower than the threshold.
     */
    val columnCount: Int
        get() {
            return if (isTabletLayout && isGridFourEnabled) {
                4
            } else {
                application.resources.getInteger(IntegerRes.grid_columns)
            }
        }

    /**
     * Converts the current window width from pixels to dp by dividing by display density; e.g.
     * 1080 px at density 2.75 gives about 393 dp, which meets the 330 threshold.
     */
    private fun isTabletScreen(): Boolean {
        val windowManager: WindowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics: DisplayMetrics = application.resources.displayMetrics
        val density: Float = metrics.density

        // API 30 and above use the current window bounds; older versions read the full real
        // display size instead.
        val dpWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // new method (API 30+)
            val bounds: Rect = windowManager.currentWindowMetrics.bounds
            bounds.width() / density
        } else {
            // deprecated method (API <30)
            val width = Point().also { windowManager.defaultDisplay.getRealSize(it) }.x
            width / density
        }

        if (dpWidth >= TABLET_WIDTH_THRESHOLD) {
            return true
        }
        return false
    }

    /**
     * Recomputed on each read, so it follows the window's current width; isTabletDevice is checked
     * first and short-circuits the window query.
     */
    val isTabletLayout: Boolean get() = isTabletDevice && isTabletScreen()

    private val isTabletDevice: Boolean
        get() = application.resources.getInteger(IntegerRes.grid_columns) == 3

    val isSplashOneHourEnabledFlag: Boolean get() = isSplashOneHourEnabled

    val shouldShowPlayerDetailMrec: Boolean get() = isPlayerDetailMrecEnabled

    /**
     * Its type is AdIntervalProvider: grid-four tablet layouts get the fixed value from
     * fixedColumns, all others the provider's Default.
     */
    val columnCountProvider: AdIntervalProvider
        get() = when {
            isTabletLayout && isGridFourEnabled -> AdIntervalProvider { resources: Resources -> fixedColumns(resources) }
            else -> AdIntervalProvider.Default
        }

    /**
     * The lambda ignores its Boolean argument and always returns 4.
     */
    val fourColumnsProvider: FlagAwareColumnCountProvider
        get() = when {
            isTabletLayout && isGridFourEnabled -> FlagAwareColumnCountProvider { resources: Resources, _: Boolean -> fourColumns(resources) }
            else -> CompactColumnCount
        }

    /**
     * On a grid-four tablet the lambda returns 1 when its flag argument is true and 4 otherwise;
     * other layouts use WideColumnCount.
     */
    val oneOrFourColumnsProvider: FlagAwareColumnCountProvider
        get() = when {
            isTabletLayout && isGridFourEnabled -> FlagAwareColumnCountProvider { resources: Resources, isBigBereadCrumbEnabled: Boolean -> oneOrFourColumns(resources, isBigBereadCrumbEnabled) }
            else -> WideColumnCount
        }

    // Hook run after a refresh; currently does nothing.
    fun onConfigLoaded() {

    }

    /**
     * Read fresh on each access and honours only a remote value; an in-app default, an absent key
     * or an unparseable remote value all give true.
     */
    val shouldShowDbUpdateToast: Boolean
        get() {
            val fbRemoteConfig = FirebaseRemoteConfig.getInstance()
            val key = "ANDROID_SHOW_DB_UPDATE_TOAST"
            val firebaseValue = fbRemoteConfig.getValue(key)
            return when (firebaseValue.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                    firebaseValue.asBoolean()
                }.getOrDefault(true)
                else -> true
            }
        }

    companion object {
        /**
         * Minimum window width in dp, compared with dpWidth in isTabletScreen.
         */
        private const val TABLET_WIDTH_THRESHOLD = 330
        private const val KEY_USE_GRID_FOUR = "USE_GRID_FOUR"

        /**
         * Ignores resources and returns the same value on every call.
         */
        private fun fixedColumns(resources: Resources): Int {
            return 15
        }

        private fun fourColumns(resources: Resources): Int {
            return 4
        }

        private fun oneOrFourColumns(resources: Resources, isBigBereadCrumbEnabled: Boolean): Int {
            return when {
                isBigBereadCrumbEnabled -> 1
                else -> 4
            }
        }
    }
}
