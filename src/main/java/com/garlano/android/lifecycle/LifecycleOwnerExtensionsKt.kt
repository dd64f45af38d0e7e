package com.garlano.android.lifecycle

import androidx.lifecycle.F
import androidx.lifecycle.LiveData

/**
 * Returns the same instance typed as LiveData, without wrapping it.
 */
fun <T> F<T>.asViewLifecycleOwner(): LiveData<T> = this
