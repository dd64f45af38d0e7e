/*
 * Builds the main screen header by inflating one of two layouts into itself at construction,
 * chosen by a remote-config flag for showing the app icon. It keeps the inflated search
 * placeholder, list/grid toggle, country button, settings button and, in the icon variant, the app
 * icon, so callers reach them without knowing which layout was used.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.garlano.android.getInflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.databinding.CrIncludeSearchBarPlaceholderAlternativeBinding
import com.tordato.countryradios.databinding.CrMainHeaderWithLogoAlternativeBinding
import com.tordato.countryradios.databinding.CrMainHeaderWithoutLogoAlternativeBinding

class MainActivityDynamicHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defaultStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyle, defaultStyleAttr) {
    private lateinit var radiofmCountryButton: ImageButton

    /**
     * The settings button of whichever header layout was inflated.
     */
    lateinit var btnSettings: View
        private set

    lateinit var listingType: ListingTypeAlternativeView
        private set

    /**
     * These initialized properties sit above the init block, so their null initializers run before
     * injectHeader assigns them; placed below it, they would wipe out the stored references.
     */
    private var searchBoxAlternative: CrIncludeSearchBarPlaceholderAlternativeBinding? = null
    var appIcon: ImageView? = null
        private set

    init {
        injectHeader()
    }

    fun getCountryButton(): ImageButton = radiofmCountryButton

    fun setOnSearchClickListener(listener: View.OnClickListener) {
        when {
            // The listener goes on the whole header view, and only when a search bar binding is
            // stored, which injectHeader does for both layouts.
            searchBoxAlternative?.root != null -> setOnClickListener(listener)
        }
    }

    /**
     * Inflation attaches to this view, so each call adds another header child and repoints every
     * field at the newest one.
     */
    fun injectHeader() {
        val inflater = context.getInflater()

        val headerVersion = getHeaderVersion()
        when (headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                CrMainHeaderWithoutLogoAlternativeBinding.inflate(inflater, this, true).apply {
                    searchBoxAlternative = searchBar
                    listingType = orderingBar
                    this@MainActivityDynamicHeader.appIcon = null
                    radiofmCountryButton = ibCurrentCountry
                    // Qualified with the outer class because inside apply the bare name resolves
                    // to the binding's own property of the same name.
                    this@MainActivityDynamicHeader.btnSettings = btnSettings
                }
            }
            HeaderVersion.AlternativeWithIcon -> {
                CrMainHeaderWithLogoAlternativeBinding.inflate(inflater, this, true).apply {
                    searchBoxAlternative = searchBar
                    listingType = orderingBar
                    this@MainActivityDynamicHeader.appIcon = appIcon
                    radiofmCountryButton = ibCurrentCountry
                    this@MainActivityDynamicHeader.btnSettings = btnSettings
                }
            }
        }
    }
    private fun getHeaderVersion(): HeaderVersion {
        // The layout preview always gets the icon variant and never reads remote config or the
        // application instance.
        return if (isInEditMode) {
            HeaderVersion.AlternativeWithIcon
        } else {
            if (CountryRadiosUIRemoteConfig(CountryRadiosApplication.instance).shouldShowAppIcon()) HeaderVersion.AlternativeWithIcon
            else HeaderVersion.AlternativeWithoutIcon
        }
    }

    enum class HeaderVersion {
        AlternativeWithoutIcon, AlternativeWithIcon
    }
}
