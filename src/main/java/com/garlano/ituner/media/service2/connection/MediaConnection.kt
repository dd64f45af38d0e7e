/*
 * Owns one MediaBrowserCompat connection to the given service class and, once connected, one
 * MediaControllerCompat built from the session token. Controller callbacks pass metadata and
 * playback-state changes to every registered MetadataListener. The single stateListener hears when
 * a controller is ready or when the session is destroyed. Set it before connect, because
 * onConnected only notifies whichever listener is set at that moment.
 */
package com.garlano.ituner.media.service2.connection

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import timber.log.Timber

/**
 * Manages the [MediaBrowserCompat] connection lifecycle and provides a
 * [MediaControllerCompat] to interested listeners.
 */
class MediaConnection(
    private val context: Context,
    private val serviceClass: Class<*>
) {
    var browser: MediaBrowserCompat? = null
        private set

    var controller: MediaControllerCompat? = null
        private set

    private var stateListener: ConnectionCallback? = null

    fun setStateListener(listener: ConnectionCallback?) {
        stateListener = listener
    }

    interface ConnectionCallback {
        fun onControllerReady(controller: MediaControllerCompat)
        fun onDisconnected()
    }

    interface MetadataListener {
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
    }

    private val listeners: MutableList<MetadataListener> = mutableListOf()

    /**
     * A listener added after the controller exists gets the current playback state and metadata at
     * once. Before connection it only receives later changes.
     */
    fun addListener(listener: MetadataListener) {
        listeners.add(listener)
        val ctrl = controller
        if (ctrl != null) {
            listener.onPlaybackStateChanged(ctrl.playbackState)
            listener.onMetadataChanged(ctrl.metadata)
        }
    }

    fun connect() {
        Timber.d("connect()")
        // Repeated calls while a browser exists do nothing. A new connection is only built after
        // disconnect clears the field.
        if (browser == null) {
            val newBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, serviceClass),
                browserCallback,
                null
            )
            browser = newBrowser
            newBrowser.connect()
        }
    }

    fun disconnect() {
        Timber.d("disconnect()")
        // The callback is unregistered before the controller is dropped, so the old session stops
        // pushing changes to listeners.
        controller?.unregisterCallback(controllerCallback)
        controller = null
        browser?.disconnect()
        browser = null
    }

    fun clearListeners() {
        // Each listener is told the playback state is null, but all stay in the list and keep
        // receiving later changes.
        listeners.forEach { it.onPlaybackStateChanged(null) }
    }

    private val browserCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val ctrl = createController()
            stateListener?.onControllerReady(ctrl)
        }

        override fun onConnectionSuspended() {
            // no-op
        }

        override fun onConnectionFailed() {
            // no-op
        }
    }

    private fun createController(): MediaControllerCompat {
        // Relies on browser being set, which holds when this runs from onConnected after connect.
        val token = browser!!.sessionToken
        return MediaControllerCompat(context, token).also { ctrl ->
            ctrl.registerCallback(controllerCallback)
            controller = ctrl
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            listeners.forEach { it.onMetadataChanged(metadata) }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            listeners.forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onSessionDestroyed() {
            clearListeners()
            stateListener?.onDisconnected()
        }
    }
}
