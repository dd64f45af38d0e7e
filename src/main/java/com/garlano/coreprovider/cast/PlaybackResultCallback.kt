/*
 * Clears the controller's stopped flag when a playback request succeeds; a failed result leaves
 * the flag unchanged.
 */
package com.garlano.coreprovider.cast

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

internal class PlaybackResultCallback(private val controller: CastController) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            controller.stopped = false
        }
    }
}
