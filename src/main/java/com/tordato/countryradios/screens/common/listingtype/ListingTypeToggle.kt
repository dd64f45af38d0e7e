/*
 * Keeps a pair of menu items showing either list or grid mode and reports the user's choice.
 * Tapping either item calls select, which swaps both icons and then notifies the listener if one
 * is set.
 */
package com.tordato.countryradios.screens.common.listingtype

import android.view.MenuItem
import com.tordato.countryradios.DrawableRes

class ListingTypeToggle(private val useListAction: MenuItem,
                        private val useGridAction: MenuItem) {
    private var listener: ListingTypeListener? = null
    private fun setup() {
        // The handlers return true, which marks the click as consumed.
        useListAction.setOnMenuItemClickListener { onListClicked(it) }
        useGridAction.setOnMenuItemClickListener { onGridClicked(it) }
    }

    private fun onListClicked(menuItem: MenuItem): Boolean {
        select(false)
        return true
    }

    private fun onGridClicked(menuItem: MenuItem): Boolean {
        select(true)
        return true
    }

    /**
     * Updates the icons only and never notifies the listener.
     */
    fun refresh(isGrid: Boolean) {
        updateIcons(isGrid)
    }

    fun select(isGrid: Boolean) {
        updateIcons(isGrid)
        if (listener != null) {
            listener!!.onModeChanged(isGrid)
        }
    }

    fun setListener(useListener: ListingTypeListener?) {
        listener = useListener
    }

    fun interface ListingTypeListener {
        fun onModeChanged(isGrid: Boolean)
    }

    private fun updateIcons(isGrid: Boolean) {
        if (isGrid) {
            useListAction.setIcon(DrawableRes.drawableJ)
            useGridAction.setIcon(DrawableRes.drawableG)
        } else {
            useListAction.setIcon(DrawableRes.drawableI)
            useGridAction.setIcon(DrawableRes.drawableH)
        }
    }

    /**
     * Handlers are attached at construction, so taps made before setListener change the icons but
     * reach no listener.
     */
    init {
        setup()
    }
}
