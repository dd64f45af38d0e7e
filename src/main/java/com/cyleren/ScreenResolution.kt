/*
 * Stores the default display's real size as a short and a long side, so the result is the same in
 * portrait and landscape. Any exception while reading resets both to 0.
 */
package com.cyleren

import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.max
import kotlin.math.min

class ScreenResolution(private val windowManager: WindowManager) {

    var shortSide: Int = 0
    var longSide: Int = 0

    fun refreshResolution() {
        try {
            windowManager.defaultDisplay.also { display ->
                val dm = DisplayMetrics()
                display.getMetrics(dm)
                val size = Point()
                display.getRealSize(size)
                // Example: 2400x1080 in landscape gives shortSide 1080 and longSide 2400.
                shortSide = min(size.x, size.y)
                longSide = max(size.x, size.y)
            }
        } catch (e: Exception) {
            shortSide = 0
            longSide = 0
        }
    }
}
