/*
 * Adapts the HMS fused location provider to the ApiLocationClient interface. Last-location queries
 * block on the HMS task, either on the caller's thread or inside doAsync, with the answer then
 * handed to the UI thread. Update requests turn the settings into a LocationRequest and register
 * one shared, lazily built LocationCallback. That callback forwards events through the mutable
 * callback field, which requestLocationUpdates sets and removeLocationUpdates clears. Delivered
 * batches are wrapped in WrappedHuaweiLocationResult, which tags every location with the client
 * tag.
 */
package com.zalrobex.utils.location.repository.datasource

import android.content.Context
import android.os.Looper
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.WrappedLocation
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices

class HuaweiApiLocationClient(context: Context): ApiLocationClient<LocationResult> {

    companion object {
        /**
         * Tag attached to every WrappedLocation built here and returned by getClientTag.
         */
        private const val CLIENT = "hms"
    }

    /**
     * Lazy, so the provider client is created on first use rather than at construction.
     */
    private val client: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Blocks the calling thread until the last-location task completes; a null location yields
     * null rather than a wrapped value.
     */
    override fun getLastLocation(): WeplanLocation? {
        return Tasks.await(client.lastLocation)?.let {
            WrappedLocation(it, CLIENT)
        }
    }

    /**
     * Runs the same blocking query in the background, then passes the result, possibly null, to
     * the callback on the UI thread.
     */
    override fun getLastLocation(callback: WeplanLocationCallback) {
        doAsync {
            val wrappedResult = Tasks.await(client.lastLocation)?.let {
                WrappedLocation(it, CLIENT)
            }
            uiThread {
                callback.onLatestLocationAvailable(wrappedResult)
            }
        }
    }

    override fun wrap(
        result: LocationResult,
        weplanLocationSettings: WeplanLocationSettings
    ): WeplanLocationResultReadable {
        return WrappedHuaweiLocationResult(result, weplanLocationSettings)
    }

    override fun getClientTag(): String {
        return CLIENT
    }

    /**
     * Blocks until the availability task completes, then reads its result; a null result is
     * reported as false.
     */
    override fun isLocationAvailable(): Boolean =
        Tasks.await(client.locationAvailability)?.isLocationAvailable ?: false

    override fun removeLocationUpdates(
        locationCallback: ApiLocationCallback<LocationResult>,
    ) {
        // TODO Thread Safety
        callback = null
        // The field is cleared before unregistering, so any event that arrives in between is
        // dropped by the null-safe forwarding.
        client.removeLocationUpdates(clientLocationCallback)
    }

    override fun requestLocationUpdates(
        weplanLocationSettings: WeplanLocationSettings,
        locationCallBack: ApiLocationCallback<LocationResult>
    ) {
        // TODO Thread Safety
        callback = locationCallBack
        // Looper.myLooper() binds delivery to the looper of the thread making the request.
        client.requestLocationUpdates(
            weplanLocationSettings.toLocationRequest(),
            clientLocationCallback,
            Looper.myLooper()
        )
    }

    private var callback: ApiLocationCallback<LocationResult>? = null
    /**
     * A single instance is reused, so removal unregisters exactly the object that was registered;
     * null availability or result events are ignored.
     */
    private val clientLocationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                locationAvailability?.let { callback?.onLocationAvailabilityChange(it.isLocationAvailable) }
            }

            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let { callback?.onLocationResult(it) }
            }
        }
    }

    /**
     * Copies each setting into the matching request field, for example maxEvents into numUpdates
     * and maxIntervalInMillis into maxWaitTime.
     */
    private fun WeplanLocationSettings.toLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            this.priority = this@toLocationRequest.priority.toLocationRequestPriority()
            this.interval = this@toLocationRequest.intervalInMillis
            this.maxWaitTime = this@toLocationRequest.maxIntervalInMillis
            this.fastestInterval = this@toLocationRequest.minIntervalInMillis
            this.numUpdates = this@toLocationRequest.maxEvents
            this.expirationDuration = this@toLocationRequest.expirationDurationInMillis
        }
    }

    /**
     * Exhaustive over the four priorities, so adding a priority to the enum makes this fail to
     * compile until it is mapped.
     */
    private fun WeplanLocationSettings.LocationPriority.toLocationRequestPriority(): Int {
        return when (this) {
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Read-only view of one delivered batch together with the settings that produced it.
     */
    class WrappedHuaweiLocationResult(
        locationResult: LocationResult,
        private val settings: WeplanLocationSettings
    ) : WeplanLocationResultReadable {

        /**
         * Wrapped lazily, so only values that are actually read get converted.
         */
        private val location: WeplanLocation by lazy {
            WrappedLocation(locationResult.lastLocation, CLIENT)
        }

        /**
         * Mapped in order, so list positions match the HMS result.
         */
        private val locations: List<WeplanLocation> by lazy {
            locationResult.locations.map {
                WrappedLocation(it, CLIENT)
            }
        }

        override fun getLastLocation(): WeplanLocation = location

        override fun getLocationList(): List<WeplanLocation> = locations

        override fun getSettings(): WeplanLocationSettings = settings
    }
}
