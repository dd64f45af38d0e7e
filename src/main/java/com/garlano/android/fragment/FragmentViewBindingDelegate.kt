package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for view binding in fragments that automatically handles cleanup
 * by setting the binding to null when the fragment's view is destroyed.
 *
 * This prevents memory leaks where binding references persist after the view is destroyed
 *
 * All view bindings must implement the ViewBinding interface
 *
 * @param fragment The fragment that will host the view binding
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    fragment: Fragment
) : ReadWriteProperty<Fragment, T> {
    /**
     * Null before the first assignment and again after each view is destroyed.
     */
    private var binding: T? = null

    init {
        // Clearing on every view destroy keeps a binding to an old view from being returned after
        // the view is recreated.
        fragment.runOnViewLifecycle {
            binding = null
        }
    }

    /**
     * Throws until a binding is assigned for the current view.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return binding
            ?: throw IllegalStateException("${this::class.java.simpleName} must only be used while the view isn't destroyed")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
