/*
 * Adapts a generic location client T to the WeplanLocationRepository interface, checking location
 * permission before reads and before update requests. Listeners share one list and one client
 * callback: the first listener registered starts client updates on the UI thread, and removing the
 * last one stops them. Each raw result is wrapped with the current settings and passed to every
 * listener. Settings are loaded once from the data source and cached; updating them saves and
 * caches them, then restarts the client's updates.
 */
package com.zalrobex.utils.location.repository

import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.WeplanLocationRepository
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.ApiLocationCallback
import com.zalrobex.utils.location.repository.datasource.ApiLocationClient
import com.zalrobex.utils.location.repository.datasource.ClientPermissionChecker
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.utils.logger.Logger

internal class ApiLocationRepository<T>(
    private val permissionChecker: ClientPermissionChecker,
    private val client: ApiLocationClient<T>,
    private val locationSettingsDataSource: LocationSettingsDataSource<WeplanLocationSettings>
) : WeplanLocationRepository, ClientPermissionChecker {

    /**
     * Null until getCurrentSettings first loads from the data source or updateSettings sets it;
     * once set, the data source is not read again.
     */
    private var cachedSettings: WeplanLocationSettings? = null

    private val listeners: MutableList<WeplanLocationResultListener> by lazy {
        mutableListOf()
    }

    /**
     * One callback instance is used for every requestLocationUpdates and removeLocationUpdates
     * call, so removal refers to the same object that was registered.
     */
    private val locationCallback: ApiLocationCallback<T> by lazy {
        object : ApiLocationCallback<T> {
            override fun onLocationAvailabilityChange(available: Boolean) {
                listeners.forEach { it.onLocationAvailabilityChange(available) }
            }

            override fun onLocationResult(locationResult: T) {
                // Each raw result is wrapped once with the settings in use at that moment, and the
                // same wrapped object goes to every listener.
                val readableLocationWrappers: WeplanLocationResultReadable = client.wrap(
                    locationResult = locationResult,
                    locationSettings = currentSettings
                )
                listeners.forEach { it.onLocationResult(readableLocationWrappers) }
            }
        }
    }

    //region WeplanLocationRepository implementation
    override fun addLocationListener(onResult: (WeplanLocationResultReadable) -> Unit, onAvailabilityChange: (Boolean) -> Unit): WeplanLocationResultListener {
        return super.addLocationListener(onResult, onAvailabilityChange)
    }

    override fun getLastLocation(onLocation: (WeplanLocation?) -> Unit) {
        super.getLastLocation(onLocation)
    }

    override fun addLocationListener(listener: WeplanLocationResultListener) {
        // Without permission the listener is dropped silently and no updates start.
        if (hasLocationPermission()) {
            listeners.add(listener)
            // Updates are requested only when the count goes from zero to one; later listeners
            // receive results from the stream that is already running.
            if (listeners.count() == 1) {
                // Settings are read off the UI thread, because the first read can hit the data
                // source, and the request itself is then made on the UI thread.
                doAsync {
                    val updateSettings = currentSettings
                    Logger.tag("ProfiledLocation").info("Requesting Location updates (first)")
                    uiThread {
                        client.requestLocationUpdates(updateSettings, locationCallback)
                    }
                }
            }
        }
    }

    override fun getLastLocation(): WeplanLocation? {
        return if (hasLocationPermission()) client.getLastLocation() else null
    }

    override fun getLastLocation(callback: WeplanLocationCallback) {
        if (hasLocationPermission()) {
            client.getLastLocation(callback)
        } else {
            // The callback is still called, with null, so the caller gets an answer even without
            // permission.
            callback.onLatestLocationAvailable(null)
        }
    }

    override fun getClientTag(): String = client.getClientTag()

    /**
     * Synchronized so that callers racing on the first read load from the data source only once.
     */
    @Synchronized override fun getCurrentSettings(): WeplanLocationSettings {
        val cached = cachedSettings
        return cached ?: run {
            val settings = locationSettingsDataSource.get()
            cachedSettings = settings
            settings
        }
    }

    //endregion

    //region ClientPermissionChecker implementation

    override fun hasLocationPermission(): Boolean = permissionChecker.hasLocationPermission()

    override val isLocationAvailable: Boolean
        get() = if (hasLocationPermission()) client.isLocationAvailable else false

    //endregion

    override fun removeListener(listener: WeplanLocationResultListener) {
        listeners.remove(listener)
        // Stops updates when the list becomes empty; removing a listener that is not in the list
        // also ends up here if the list is empty.
        if (listeners.isEmpty()) {
            client.removeLocationUpdates(locationCallback)
        }
    }

    override fun transferTo(locationRepository: WeplanLocationRepository) {
        // Each listener goes through the target's own addLocationListener, so the target's
        // permission check and first-listener start apply.
        listeners.forEach {
            locationRepository.addLocationListener(it)
        }
        // After the hand-off this repository holds no listeners, so client updates stop.
        listeners.clear()
        client.removeLocationUpdates(locationCallback)
    }

    override fun updateSettings(settings: WeplanLocationSettings) {
        locationSettingsDataSource.update(settings)
        // Saved and cached before the restart, so the async request below reads the new value
        // through currentSettings.
        cachedSettings = settings
        if (hasLocationPermission()) {
            // Running updates are removed before the re-request; this does not check the listener
            // count, so the restart happens even with no listeners.
            client.removeLocationUpdates(locationCallback)
            Logger.tag("ProfiledLocation").info("Requesting Location updates (settings)")
            Logger.tag("ProfiledLocation").info("Setting $settings")
            doAsync {
                uiThread {
                    client.requestLocationUpdates(currentSettings, locationCallback)
                }
            }
        }
        Logger.info("Updating LocationSettings to: ${settings.toJsonString()}")
    }
}
