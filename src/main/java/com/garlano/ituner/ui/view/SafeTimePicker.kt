/*
 * A TimePicker that discards any Throwable thrown while the base class handles a layout-direction
 * change. Its JvmOverloads constructor lets it be created or inflated like the platform widget.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TimePicker

class SafeTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.timePickerStyle,
    defStyleRes: Int = 0
) : TimePicker(context, attrs, defStyle, defStyleRes) {

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        try {
            super.onRtlPropertiesChanged(layoutDirection)
        } catch (throwable: Throwable) {
            // ignore this
        }
    }
}
