package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Execute a block of code each time the fragment's view is destroyed
 *
 * @param block The block of code to be executed
 */
fun Fragment.runOnViewLifecycle(block: () -> Unit) {
    // Each new view lifecycle gets its own observer, so the block runs once for every view that is
    // destroyed, not once per fragment.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            viewLifecycleOwnerLiveData.observe(this@runOnViewLifecycle) { lifecycleOwner: LifecycleOwner? ->
                lifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        block.invoke()
                    }
                })
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // Stops the view tracking once the fragment itself is destroyed.
            lifecycle.removeObserver(this) // remove the observer
        }
    })
}

fun <T : ViewBinding> Fragment.viewBindingOf() = FragmentViewBindingDelegate<T>(this)
