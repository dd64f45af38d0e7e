/*
 * When the media controller is ready, sends the play-alarm command with no extras or result
 * receiver, and does nothing on disconnection.
 */
package com.garlano.ituner.media.service2

import android.support.v4.media.session.MediaControllerCompat
import com.garlano.ituner.media.service2.connection.MediaConnection

class AlarmConnectionCallback : MediaConnection.ConnectionCallback {
    override fun onControllerReady(controller: MediaControllerCompat) {
        controller.sendCommand("COMMAND_PLAY_ALARM", null, null)
    }

    override fun onDisconnected() {}
}
