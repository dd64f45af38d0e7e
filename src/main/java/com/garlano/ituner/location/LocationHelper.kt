/*
 * Caches the device's last known coordinates in preferences and refreshes them through
 * LocationProvider once location permission is held. Reads prefer the stored GPS pair and fall
 * back to the network/IP pair. Every refresh writes to the GPS keys and then sends a
 * LOCATION_UPDATED broadcast. Permission requests either ask the system or, if permission is
 * already held, refresh at once. onLocationPermissionResult then stamps the update time and
 * refreshes when access was granted.
 */
package com.garlano.ituner.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garlano.coreprovider.location.LocationData
import com.garlano.coreprovider.location.LocationProvider
import com.garlano.ituner.BaseApplication
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object LocationHelper {

    /**
     * Holding either coarse or fine counts as having location permission throughout this object.
     */
    @JvmField
    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )

    @JvmStatic
    fun getLastKnownLocation(): GeoLocation? {
        // When both pairs are stored, GPS wins; null comes back only when neither pair is complete
        // and numeric.
        return getGpsLocation() ?: getNetworkLocation()
    }

    @JvmStatic
    fun getGpsLocation(): GeoLocation? {
        return try {
            val app = getApplication()
            val lat = PreferenceHelper.getString(app, StringResources.gpsLatitudeKey, null)
            val lon = PreferenceHelper.getString(app, StringResources.gpsLongitudeKey, null)

            // Both keys must be present; a lone latitude yields null.
            if (lat != null && lon != null) {
                GeoLocation(lat.toDouble(), lon.toDouble(), GeoLocation.Source.GPS)
            } else {
                null
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getNetworkLocation(): GeoLocation? {
        return try {
            val app = getApplication()
            // The elvis return exits with null at once, matching the GPS branch's missing-key
            // result.
            val lat = PreferenceHelper.getString(app, StringResources.networkLatitudeKey, null) ?: return null
            val lon = PreferenceHelper.getString(app, StringResources.networkLongitudeKey, null) ?: return null

            GeoLocation(lat.toDouble(), lon.toDouble(), GeoLocation.Source.NETWORK_IP)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        // Uses any, so coarse access alone returns true.
        return locationPermissions.any { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        // True only when no location permission is held and the system advises explaining at least
        // one of them.
        return !hasLocationPermission(activity) && locationPermissions.any { permission ->
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        }
    }

    fun onLocationPermissionResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        var hasResult = false
        var isGranted = false
        for (permission in locationPermissions) {
            // The returned arrays may be ordered differently from the request, so the index is
            // looked up. For example, permissions [FINE, COARSE] with grants [DENIED, GRANTED]
            // finds COARSE at index 1 and sets isGranted.
            val index = permissions.indexOf(permission)
            if (index != -1) {
                hasResult = true
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true
                    break
                }
            }
        }

        // An empty result, as on a cancelled dialog, leaves hasResult false, so nothing is saved.
        // A denial still records the time.
        if (hasResult) {
            saveLastUpdateTime()
            if (isGranted) {
                refreshLocation(activity)
            }
        }
    }


    /**
     * Always writes the GPS keys, whatever provider supplied the fix, so later reads report it as
     * GPS.
     */
    private fun saveAndBroadcast(context: Context, locationData: LocationData) {
        PreferenceHelper.edit(context) { editor ->
            editor.putString(context.getString(StringResources.gpsLatitudeKey), locationData.latitude.toString())
            editor.putString(context.getString(StringResources.gpsLongitudeKey), locationData.longitude.toString())
        }

        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
    }

    @JvmStatic
    fun requestLocationPermissionFromActivity(activity: Activity, requestCode: Int) {
        if (!hasLocationPermission(activity)) {
            // The outcome arrives asynchronously; handing it to onLocationPermissionResult
            // performs the refresh.
            ActivityCompat.requestPermissions(activity, locationPermissions, requestCode)
        } else {
            refreshLocation(activity)
        }
    }

    @JvmStatic
    fun requestLocationPermissionFromFragment(fragment: Fragment, requestCode: Int) {
        val context = fragment.requireContext()
        if (!hasLocationPermission(context)) {
            fragment.requestPermissions(locationPermissions, requestCode)
        } else {
            refreshLocation(context)
        }
    }

    fun getApplication(): Application = BaseApplication.getInstance()

    fun refreshLocation(context: Context) {
        // The GlobalScope job is not cancelled with the caller's lifecycle and keeps the passed
        // context until it finishes.
        GlobalScope.launch(Dispatchers.IO) {
            val locationProvider = LocationProvider.create(context)
            // A failed lookup or a missing fix ends silently, with no save and no broadcast.
            val locationData = locationProvider.getLastLocation().getOrNull() ?: return@launch

            saveAndBroadcast(context, locationData)
        }
    }

    suspend fun fetchCurrentLocation(context: Context, timeout: Long) {
        val locationProvider = LocationProvider.create(context)

        val result = locationProvider.getCurrentLocation(timeout)
        // Errors are logged rather than thrown, so callers cannot tell a timeout from having no
        // fix.
        if (result.exceptionOrNull() != null) {
            Timber.e("Error getting current location")
        }
        val locationData = result.getOrNull() ?: return

        // Only the preference write and broadcast move to IO; the lookup runs in the caller's
        // context.
        withContext(Dispatchers.IO) {
            saveAndBroadcast(context, locationData)
        }
    }

    fun saveLastUpdateTime() {
        val currentTime = System.currentTimeMillis()
        PreferenceHelper.putLong(getApplication(), StringResources.lastLocationUpdateKey, currentTime)
    }
}
