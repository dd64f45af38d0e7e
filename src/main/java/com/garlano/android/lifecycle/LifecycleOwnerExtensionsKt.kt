/*
 * Exposes a MutableLiveData as read-only LiveData by returning the same instance.
 */
package com.garlano.android.lifecycle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData

fun <T> MutableLiveData<T>.asViewLifecycleOwner(): LiveData<T> = this
