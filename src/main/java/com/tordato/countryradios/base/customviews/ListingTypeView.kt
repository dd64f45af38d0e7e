/*
 * Shows a two-button bar that switches a listing between grid and list mode. Only one button is
 * visible at a time. In grid mode the first button shows, and tapping it switches to list; in list
 * mode the second shows, and tapping it switches to grid. Every change, whether by tap or by
 * setListingType, goes through updateSelection, which stores the mode, swaps the buttons and, when
 * asked, tells the listener.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.databinding.ButtonsBarBinding

public class ListingTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding = ButtonsBarBinding.inflate(context.getInflater(), this)

    public interface OnTypeSelectedListener {

        public fun onTypeSelected(useGrid: Boolean)
    }

    /**
     * Null until setOnListTypeSelected is called; any notification before then is dropped.
     */
    private var listener: OnTypeSelectedListener? = null

    private var useGrid = false

    /**
     * Starts in list mode without notifying, since no listener can be set yet during construction.
     */
    init {
        updateSelection(useGrid = useGrid, notify = false)
        setupClickListeners()
    }

    private fun updateSelection(useGrid: Boolean, notify: Boolean) {
        this.useGrid = useGrid
        if (useGrid) {
            binding.secondButton.isSelected = false
            // INVISIBLE, unlike GONE, keeps the hidden button's space in the layout, so the bar
            // keeps its size when switching.
            binding.secondButton.visibility = View.INVISIBLE
            binding.firstButton.isSelected = true
            binding.firstButton.visibility = View.VISIBLE
        } else {
            binding.secondButton.isSelected = true
            binding.secondButton.visibility = View.VISIBLE
            binding.firstButton.isSelected = false
            binding.firstButton.visibility = View.INVISIBLE
        }

        // Taps always notify; setListingType notifies only when its caller asks, so the mode can
        // also be set silently.
        if (notify) {
            listener?.onTypeSelected(useGrid)
        }
    }

    /**
     * Update type.
     * @param useGrid true if in grid, or false if list.
     * @param notifyListener if true, the listener will be notified.
     */
    public fun setListingType(
        useGrid: Boolean,
        notifyListener: Boolean,
    ) {
        updateSelection(useGrid, notifyListener)
    }

    /**
     * Both buttons are enabled or disabled along with the view itself, so a disabled bar does not
     * react to taps.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.secondButton.isEnabled = enabled
        binding.firstButton.isEnabled = enabled
        super.setEnabled(enabled)
    }

    private fun setupClickListeners() {
        binding.secondButton.setOnClickListener(::onGridClicked)
        binding.firstButton.setOnClickListener(::onListClicked)
    }

    private fun onGridClicked(v: View) {
        updateSelection(useGrid = true, notify = true)
    }

    private fun onListClicked(v: View) {
        updateSelection(useGrid = false, notify = true)
    }

    public fun setOnListTypeSelected(listener: OnTypeSelectedListener?) {
        this.listener = listener
    }
}
