/*
 * A two-button toggle between list and grid display: each click stores the choice, marks exactly
 * one button as selected and reports the choice to an optional listener. It starts in list mode,
 * and the listener stays null until setOnListTypeSelected is called.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.databinding.CrIncludeListFormatAlternativeBinding

class ListingTypeAlternativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defaultStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyle,
    defaultStyleAttr
) {
    private val binding = CrIncludeListFormatAlternativeBinding.inflate(context.getInflater(), this)
    private var selectedListener: OnListTypeSelected? = null
    private var useGrid: Boolean = false

    init {
        // Notification is off here because no listener can be registered yet.
        changeState(useGrid, notifyListener = false)
        initButtonListeners()
    }

    fun setListType(useGrid: Boolean, notifyListener: Boolean) {
        changeState(useGrid, notifyListener)
    }

    fun setOnListTypeSelected(selectedListener: OnListTypeSelected?) {
        this.selectedListener = selectedListener
    }

    fun initButtonListeners() {
        binding.ibListingTypeList.setOnClickListener {
            changeState(false, true)
        }
        binding.ibListingTypeGrid.setOnClickListener {
            changeState(true, true)
        }
    }

    /**
     * Both click handlers pass notifyListener true, while calls from code can pass false to update
     * the buttons without a callback.
     */
    fun changeState(useGrid: Boolean, notifyListener: Boolean) {
        this.useGrid = useGrid
        binding.ibListingTypeList.isSelected = !useGrid
        binding.ibListingTypeGrid.isSelected = useGrid
        if (notifyListener) {
            selectedListener?.onTypeSelected(useGrid)
        }
    }

    /**
     * The child buttons are disabled too, because disabling only this layout would not stop their
     * click handlers.
     */
    override fun setEnabled(enable: Boolean) {
        binding.ibListingTypeList.isEnabled = enable
        binding.ibListingTypeGrid.isEnabled = enable
        super.setEnabled(enable)
    }

    fun interface OnListTypeSelected {
        fun onTypeSelected(useGrid: Boolean)
    }
}
