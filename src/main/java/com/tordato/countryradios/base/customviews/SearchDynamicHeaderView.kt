/*
 * Builds the search screen header by inflating into itself at construction either the logo or the
 * no-logo layout, according to the remote-config app-icon flag, with the logo version forced in
 * the layout preview. It keeps the inflated search bar binding, list/grid toggle and settings
 * button, so callers reach the back button, search field and toggle without knowing which layout
 * was used.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.databinding.CrIncludeSearchBarAlternativeBinding
import com.tordato.countryradios.databinding.CrSearchHeaderWithLogoAlternativeBinding
import com.tordato.countryradios.databinding.CrSearchHeaderWithoutLogoAlternativeBinding

class SearchDynamicHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defaultStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyle, defaultStyleAttr) {
    /**
     * Its null initializer sits above the init block, so it runs before injectHeader stores the
     * binding instead of overwriting it.
     */
    private var searchBoxAlternative: CrIncludeSearchBarAlternativeBinding? = null
    private lateinit var radiofmCountryButton: ImageButton
    var appIcon: ImageView? = null
        private set

    lateinit var listingType: ListingTypeAlternativeView
        private set

    init {
        injectHeader()
    }

    /**
     * The settings button of whichever header layout was inflated.
     */
    lateinit var btnSettings: View
        private set

    /**
     * These non-null assertions hold after construction, because injectHeader stores a search bar
     * for both layouts.
     */
    fun getBackButton(): ImageButton = searchBoxAlternative!!.ibBack
    fun getEditText(): EditText = searchBoxAlternative!!.etSearch
    fun getCountryButton(): ImageButton = radiofmCountryButton

    /**
     * Each call inflates and attaches another header child, and the fields then point at the
     * newest one.
     */
    fun injectHeader() {
        val inflater = context.getInflater()

        val headerVersion = getHeaderVersion()
        when (headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                CrSearchHeaderWithoutLogoAlternativeBinding.inflate(inflater, this, true).apply {
                    searchBoxAlternative = searchBar
                    listingType = orderingBar
                    // The outer-class qualifier is needed because inside apply a bare btnSettings
                    // means the binding's property.
                    this@SearchDynamicHeaderView.btnSettings = btnSettings
                }
            }
            HeaderVersion.AlternativeWithIcon -> {
                CrSearchHeaderWithLogoAlternativeBinding.inflate(inflater, this, true).apply {
                    searchBoxAlternative = searchBar
                    listingType = orderingBar
                    this@SearchDynamicHeaderView.btnSettings = btnSettings
                }
            }
        }
    }

    private fun getHeaderVersion(): HeaderVersion {
        // Edit mode means the layout preview, where remote config is not consulted.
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
