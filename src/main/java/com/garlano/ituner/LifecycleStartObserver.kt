/*
 * Lifecycle observer that tells AppOpenAdManager.adGate the app has started each time the observed
 * owner reaches onStart.
 */
package com.garlano.ituner

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.ituner.ad.AppOpenAdManager

class LifecycleStartObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        AppOpenAdManager.adGate.onAppStart()
    }
}
