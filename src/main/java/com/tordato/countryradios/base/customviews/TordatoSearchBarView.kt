/*
 * A search bar view that holds a listener and owns a coroutine scope, which it cancels when the
 * view leaves the window.
 */
package com.tordato.countryradios.base.customviews

import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class TordatoSearchBarView protected constructor() : FrameLayout(null) {

    /**
     * Must be assigned before the view detaches, or reading it in onDetachedFromWindow throws.
     */
    lateinit var viewAttachedScope: CoroutineScope

    @JvmField
    var listener: SearchBarListener? = null
    val searchText: String
        get() = throw NullPointerException()

    fun setSearchBarListener(listener: SearchBarListener?) {
        this.listener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After cancel, coroutines launched in this scope stop and no new ones start, so a
        // reattached view needs a fresh scope.
        viewAttachedScope.cancel()
    }

    interface SearchBarListener {
    }
}
