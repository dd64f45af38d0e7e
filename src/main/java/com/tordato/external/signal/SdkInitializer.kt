/*
 * Decides whether SdkController should be running, using a Firebase Remote Config flag and, on one
 * path, the IAB TCF consent stored for the application. Each entry point first checks that a fixed
 * string literal is not blank, then reads getRemoteInitFlag, which yields true, false, or null
 * when the flag did not come from the server. True leads to initialize or enable, false leads to
 * disableSdk, and null leaves the SDK as it is. The object holds no state of its own; what
 * persists lives in Remote Config and SdkController.
 */
package com.tordato.external.signal

import android.app.Application
import android.content.Context
import com.garlano.iabtcf.utils.IabTcfUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cyleren.sdk.api.SdkController
import timber.log.Timber

object SdkInitializer {

    @JvmField
    val requiredConsentIds = listOf(1, 8, 10)

    /**
     * Needs consent for vendor 1263 or 1365, and the consented purposes must include every ID in
     * requiredConsentIds. For example, vendor 1365 with purposes {1, 8} fails because 10 is
     * missing.
     */
    fun hasRequiredConsent(application: Application): Boolean {
        return (IabTcfUtils.hasVendorConsent(application, 1263) ||
                IabTcfUtils.hasVendorConsent(application, 1365)) &&
                IabTcfUtils.getPurposeConsentIds(application).containsAll(requiredConsentIds)
    }

    /**
     * Reads the state without changing it. It returns null when the literal is blank or the flag
     * is not from the server, and false when the flag is off. Otherwise it returns whether
     * SdkController already reports itself enabled. Unlike initFromContext, it never consults
     * consent.
     */
    fun resolveSdkState(application: Application): Boolean? {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) {
            return null
        }
        return when (getRemoteInitFlag()) {
            false -> false
            true -> SdkController.isEnabled(application)
            null -> null
        }
    }

    fun initFromContext(context: Context) {
        // If the cast of applicationContext to Application fails, the throw is caught and the call
        // ends silently, doing nothing.
        val application = try {
            context.applicationContext as Application
        } catch (e: Throwable) {
            return
        }

        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) {
            return
        }

        // The SDK counts as active when the flag is on and the SDK is either already enabled or
        // has consent. A null flag returns early through the elvis, so neither enable nor disable
        // runs.
        val shouldBeActive = when (getRemoteInitFlag()) {
            false -> false
            true -> SdkController.isEnabled(application) || hasRequiredConsent(application)
            null -> null
        } ?: return

        if (shouldBeActive) {
            try {
                // initialize runs before enable. A throw from either is logged and swallowed, so
                // the SDK can be left initialized but not enabled.
                SdkController.initialize(application, "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==")
                SdkController.enable(application)
            } catch (t: Throwable) {
                Timber.e(t, "Failed to initialize through AppUpgradedReceiver")
                t.printStackTrace()
            }
        } else {
            // This branch is reached when the flag is false, or when the flag is true but the SDK
            // is not enabled and consent is missing.
            disableSdk(application)
        }
    }

    fun initSdk(application: Application) {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) {
            return
        }

        when (getRemoteInitFlag()) {
            // Unlike initFromContext, a true flag here calls initialize with no consent check and
            // no enable call.
            true -> try {
                SdkController.initialize(application, "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==")
            } catch (t: Throwable) {
                Timber.e(t, "Failed to initialize")
                t.printStackTrace()
            }
            false -> disableSdk(application)
            // A flag that was not fetched from the server leaves the SDK state unchanged.
            null -> {}
        }
    }

    fun setupSdk(application: Application, enableIfNeeded: Boolean) {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) return

        // A false enableIfNeeded disables the SDK before the remote flag is even read, so the flag
        // cannot override it.
        if (!enableIfNeeded) {
            disableSdk(application)
            return
        }

        when (getRemoteInitFlag()) {
            true -> enableSdkIfNeeded(application)
            false -> disableSdk(application)
            null -> {}
        }
    }

    // Yields the flag only when its value was fetched from the server.
    fun getRemoteInitFlag(): Boolean? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val allConfig = remoteConfig.all
        val lowLagLabInitConfig = remoteConfig.getValue("INIT_LOW_LAG_LABS_SDK")
        // Both checks are needed. The key must be present in the active config, and its value must
        // come from the server. A missing key, or a value set only as an in-app default, yields
        // null.
        return if (allConfig.containsKey("INIT_LOW_LAG_LABS_SDK") && lowLagLabInitConfig.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            lowLagLabInitConfig.asBoolean()
        } else {
            null
        }
    }

    fun enableSdkIfNeeded(application: Application) {
        // Enable is skipped when the SDK already reports enabled, so repeated calls do not
        // re-enable it.
        if (SdkController.isEnabled(application)) return
        SdkController.enable(application)
    }

    fun disableSdk(application: Application) {
        // disable is called without first checking whether the SDK is enabled.
        SdkController.disable(application)
    }
}
