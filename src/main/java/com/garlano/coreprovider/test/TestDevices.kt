package com.garlano.coreprovider.test

import android.app.Application
import android.content.Context
import android.provider.Settings
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Resolves the test device ids for the current device: its Android id
 * hashed with MD5, computed on demand and cached.
 */
object TestDevices {
    private var devices: List<String>? = null

    /**
     * Returns the current [Settings.Secure.ANDROID_ID] hashed with MD5,
     * or null if it is not available.
     */
    fun getHashedAndroidId(context: Context): String? {
        val androidId =
            context.contentResolver?.let { Settings.Secure.getString(it, Settings.Secure.ANDROID_ID) }
                ?: return null

        return md5(androidId)
    }

    /**
     * Returns an empty list when the Android id is unavailable; that empty result is cached like
     * any other.
     */
    private fun getDeviceIdList(context: Context): List<String> {
        val hashedAndroidId =
            getHashedAndroidId(context)
                ?: return emptyList()

        return listOf(hashedAndroidId)
    }

    fun getTestDevices(application: Application): List<String> {
        // Test mode is checked before the cache on every call, so disabling it returns empty even
        // after a list was cached.
        if (!TestMode.isEnabled(application)) {
            return emptyList()
        }

        devices?.let { return it }

        // Checked again under the lock so that only one thread builds the list.
        synchronized(this@TestDevices) {
            if (devices == null) {
                devices = getDeviceIdList(application)
            }
            return devices!!
        }
    }

    private fun md5(source: String): String? {
        // Because md5 may not be available always, will try 3 times before to fail it.
        for (i in 0..<3) {
            try {
                val message = MessageDigest.getInstance("MD5")
                message.update(source.toByteArray())
                // Signum 1 keeps the digest non-negative. %032X pads to 32 uppercase hex digits,
                // keeping leading zeros that BigInteger would drop.
                return String.format("%032X", BigInteger(1, message.digest()))
            } catch (noSuchAlgorithmException: NoSuchAlgorithmException) {
            } catch (e: ArithmeticException) {
                e.printStackTrace()
                return null
            }
        }
        RuntimeException("Unable to calculate MD5").printStackTrace()
        return null
    }
}
