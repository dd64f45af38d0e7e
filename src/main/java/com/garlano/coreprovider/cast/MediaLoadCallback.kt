/*
 * Notifies the controller's playback callback, when one is set, after a media load request
 * succeeds; failed results are ignored.
 */
package com.garlano.coreprovider.cast

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

internal class MediaLoadCallback(private val controller: CastController) : ResultCallback<RemoteMediaClient.MediaChannelResult> {

    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        if (result.status.isSuccess) {
            controller.playbackCallback?.onMediaLoaded()
        }
    }
}
