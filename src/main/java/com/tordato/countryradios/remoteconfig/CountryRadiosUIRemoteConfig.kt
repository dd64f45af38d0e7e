/*
 * Reads UI settings from Firebase Remote Config and turns them into layout choices and feature
 * switches. Most settings are read once into private fields when the object is built, and are read
 * again only when updateRemoteState is called. Tooltips and the near-me popup setting are read
 * fresh on every call. Each reader uses a value only when its source is remote or default;
 * otherwise it keeps a hard-coded fallback, and it swallows any exception thrown while parsing.
 * The span, ad-span, content-span and ad-interval getters all share one test: the four-column
 * layout applies only on a phone-sized layout whose window is at least 330 dp wide.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupConfigParser
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipParser
import com.tordato.radios.fi.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The application supplies resources for the span integer and display density, and the window
 * service used to measure width.
 */
class CountryRadiosUIRemoteConfig(
    private val application: Application
) {

    companion object
    {
        private const val USE_FOUR_ITEMS = "USE_GRID_FOUR"
        private const val SHOW_APP_ICON = "SHOW_LOGO_HEADER"
        private const val TOOLTIPS = "TOOLTIPS"
        private const val ENABLE_PLAYER_MREC = "ENABLE_PLAYER_DETAIL_MREC"
        private const val ENABLE_CLOCK_MODE = "CLOCK_MODE2"
        private const val SHOW_NEARME_PERMISSION_POPUP = "SHOW_LOCATION_POPUP_SETTINGS"
        private const val RESTART_SPLASH = "SPLASH_1_HOUR"
        private const val CMP_CONFIG = "CONSENT_CONFIGURATION"

        // Minimum window width in dp for the four-column layout. For example, a 360 dp wide window
        // passes and a 320 dp one fails.
        private const val TORDATO_MREC_THRESHOLD = 330
    }

    /**
     * Initialisers run in declaration order while the object is built, so every getter reflects
     * the config present at that moment until updateRemoteState runs.
     */
    private var showNearMePopup = getRemoteShowNearMePopup()
    private var useFourItems = getRemoteUseFourItems()
    private var showAppIcon = getRemoteShowAppIcon()
    private var enablePlayerMREC = getRemoteEnablePlayerMREC()
    private var enableClockMode = getRemoteEnableClockMode()
    private var restartSplash = getRestartSplash()
    private var cmpConfiguration: CmpPopupConfiguration = getRemoteCmpConfiguration()

    /**
     * Re-reads every cached setting from FirebaseRemoteConfig as it stands now, so the result
     * depends on which values the remote config has already activated.
     */
    fun updateRemoteState()
    {
        showNearMePopup = getRemoteShowNearMePopup()
        useFourItems = getRemoteUseFourItems()
        showAppIcon = getRemoteShowAppIcon()
        enablePlayerMREC = getRemoteEnablePlayerMREC()
        enableClockMode = getRemoteEnableClockMode()
        restartSplash = getRestartSplash()
        cmpConfiguration = getRemoteCmpConfiguration()
    }

    /**
     * Unlike the neighbouring getters, this one skips the cached field and reads and parses the
     * remote value on each call.
     */
    fun showNearMePermission() = getRemoteShowNearMePopup()
    fun shouldShowAppIcon(): Boolean = showAppIcon
    fun getEnablePlayerMREC(): Boolean = enablePlayerMREC

    /**
     * Parses the tooltip string on every call, so callers that call it often pay the parsing cost
     * each time.
     */
    fun getTooltips(): List<TooltipData> = getRemoteTooltips()
    fun getEnableClockMode(): Boolean = enableClockMode
    fun shouldRestartSplash(): Boolean = restartSplash
    fun getCmpConfiguration(): CmpPopupConfiguration = cmpConfiguration

    /**
     * On a device whose span resource is 3, with a window of 400 dp and the flag on, this returns
     * 4. In every other case it returns the resource value unchanged.
     */
    fun getTotalSpan(): Int
    {
        return if (isMediumSmartphone() && useFourItems) 4
        else application.resources.getInteger(R.integer.v_best_span_total)
    }

    fun getAdsSpanLookup(): GetContentAdsSpanSize
    {
        return if (isMediumSmartphone() && useFourItems)
            // In four-column mode, ad rows always fill all four columns, whatever the position or
            // grid flag.
            GetContentAdsSpanSize { _, _ -> 4 }
        else
            GetContentAdsSpanSize.DefaultGetAdsSpan
    }

    fun getContentSpanLookup(): GetContentAdsSpanSize
    {
        return if (isMediumSmartphone() && useFourItems)
            // In four-column mode, a grid cell takes one of the four columns, and a non-grid item
            // takes the whole row.
            GetContentAdsSpanSize { _, isGrid -> if (isGrid) 1 else 4 }
        else
            GetContentAdsSpanSize.DefaultGetContentSpan
    }

    fun getAdapterAdInterval(): GetAdapterAdInterval
    {
        return if (isMediumSmartphone() && useFourItems)
            // In four-column mode, the interval is a fixed 15; otherwise the adapter default
            // applies.
            GetAdapterAdInterval { 15 }
        else
            GetAdapterAdInterval.Default
    }

    private fun isMediumSmartphone(): Boolean {
        return isSmartphone() && isAtLeastMediumWidth()
    }

    /**
     * A span total of exactly 3 is treated as a phone; resource qualifiers decide which value the
     * device receives.
     */
    private fun isSmartphone(): Boolean {
        val totalSpan = application.resources.getInteger(R.integer.v_best_span_total)
        return totalSpan == 3
    }

    @Suppress("DEPRECATION")
    private fun isAtLeastMediumWidth(): Boolean {
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val density = application.resources.displayMetrics.density
        // Pixel width divided by density gives dp; for example, 1080 px at density 3.0 gives 360
        // dp. API 30 and later measure the current window's bounds, while older versions measure
        // the display's real size, so split-screen windows can give different results.
        val realWidthDp = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val bounds = windowManager.currentWindowMetrics.bounds
                bounds.width() / density
            }

            else -> {
                val realSize = Point()
                windowManager.defaultDisplay.getRealSize(realSize)
                realSize.x / density
            }
        }
        return realWidthDp >= TORDATO_MREC_THRESHOLD
    }

    private fun getRemoteUseFourItems(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(USE_FOUR_ITEMS)

        // The default is true: a missing value, meaning any source other than remote or default,
        // keeps the grid flag on. A value that asBoolean cannot parse turns it off instead.
        var remoteValue = true
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = param.asBoolean()
            } catch (ex: Throwable) {
                remoteValue = false
            }

            else -> {
                //can't get param
            }
        }

        return remoteValue
    }

    private fun getRemoteShowAppIcon(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(SHOW_APP_ICON)

        // Both a missing value and a value that fails to parse leave the header icon hidden.
        var remoteValue = false
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = param.asBoolean()
            } catch (ex: Throwable) {
            }

            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRemoteTooltips(): List<TooltipData> {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(TOOLTIPS)

        // Starts from the parser's empty tooltip list, so a missing or unparseable string yields
        // no tooltips rather than an error.
        var remoteValue = TooltipParser.emptyTooltips
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = TooltipParser.parseTooltips(param.asString())
            } catch (ex: Throwable) {
            }

            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRemoteEnablePlayerMREC(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(ENABLE_PLAYER_MREC)

        // Follows the same pattern as the grid flag: a missing value leaves the player MREC on,
        // while a parse failure turns it off.
        var remoteValue = true
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = param.asBoolean()
            } catch (ex: Throwable) {
                remoteValue = false
            }

            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRemoteEnableClockMode(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(ENABLE_CLOCK_MODE)

        // Clock mode stays off unless a remote or default value parses as true.
        var remoteValue = false
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = param.asBoolean()
            } catch (ex: Throwable) {
            }

            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRemoteShowNearMePopup(): NearMePopupRemoteConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(SHOW_NEARME_PERMISSION_POPUP)

        // Falls back to DEFAULT when the value is absent or NearMePopupConfigParser throws.
        var remoteValue = NearMePopupRemoteConfig.getDefault()
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = NearMePopupConfigParser.parse(param.asString())
            } catch (ex: Throwable) {
            }
            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRestartSplash(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(RESTART_SPLASH)

        // Restarting the splash screen stays off unless a remote or default value parses as true.
        var remoteValue = false
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = param.asBoolean()
            } catch (ex: Throwable) {
            }
            else -> {
                //can't get param
            }
        }
        return remoteValue
    }

    private fun getRemoteCmpConfiguration(): CmpPopupConfiguration {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val param = remoteConfig.getValue(CMP_CONFIG)

        // Falls back to the DEFAULT consent configuration when the value is missing or
        // CmpPopupConfiguration.parse throws.
        var remoteValue = CmpPopupConfiguration.DEFAULT
        when (param.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> try {
                remoteValue = CmpPopupConfiguration.parse(param.asString())
            } catch (ex: Throwable) {
            }

            else -> {
                //can't get param
            }
        }
        return remoteValue
    }
}
