/*
 * Posts each given Runnable to the main looper through a new Handler.
 */
package com.garlano.coreprovider.consent

import android.os.Handler
import android.os.Looper

internal object MainThreadPoster : (Runnable) -> Unit {
    override fun invoke(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
