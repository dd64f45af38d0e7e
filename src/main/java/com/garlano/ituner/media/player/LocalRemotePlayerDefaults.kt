package com.garlano.ituner.media.player

object LocalRemotePlayerDefaults {
    /** A negative position makes the players start from the stream's default position. */
    @JvmStatic
    fun defaultPosition(): Long = -1L

    @JvmStatic
    fun logTag(): String = "LocalRemotePlayer"
}
