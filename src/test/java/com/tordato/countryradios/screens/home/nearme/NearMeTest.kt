package com.tordato.countryradios.screens.home.nearme

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.location.LocationHelper
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.MainScreens
import com.tordato.countryradios.screens.regions.RegionsListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The stations near the user (the stations tab's near-me screen). */
@RunWith(RobolectricTestRunner::class)
class NearMeTest {

    private val screens = MainScreens()

    @After
    fun stop() = screens.close()

    private fun openNearMe(): NearMeFragment {
        screens.navController.navigate(R.id.nearMeWithSearchFragment)
        assertTrue(screens.await { screens.fragment is NearMeWithSearchFragment })
        return screens.fragment!!.childFragmentManager.findFragmentById(R.id.near_me_container) as NearMeFragment
    }

    @Test
    fun withoutALocationThePermissionIsAskedAndOnceTheLocationIsKnownTheNearbyStationsAreListed() {
        screens.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.locals_nav_graph
        assertTrue(screens.await { screens.fragment is RegionsListFragment })

        // no location yet: the location permission is asked; a refusal shows the failure text
        var nearMe = openNearMe()
        assertTrue(screens.await { shadowOf(screens.activity).lastRequestedPermission != null })
        val request = shadowOf(screens.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        screens.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val empty = nearMe.requireView().findViewById<TextView>(R.id.empty_text)
        assertTrue(screens.await { empty.visibility == View.VISIBLE })
        assertEquals(screens.activity.getString(R.string.failed_to_receive_data), empty.text.toString())

        // the location by the device's address (the catalogue's geolocation): the stations near it
        AppConfig.loadCachedLocation(screens.activity.application)
        assertTrue(screens.await { LocationHelper.getNetworkLocation() != null })
        screens.navController.popBackStack()
        nearMe = openNearMe()
        val list = nearMe.requireView().findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(screens.await { screens.items(list).isNotEmpty() })
    }

    @Test
    fun withThePermissionTheDevicesLocationListsTheStationsNearIt() {
        // the address is in Helsinki (the catalogue's geolocation), the device in Tampere
        AppConfig.loadCachedLocation(screens.activity.application)
        assertTrue(screens.await { LocationHelper.getNetworkLocation() != null })
        shadowOf(screens.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val tampere = Location(LocationManager.GPS_PROVIDER).apply { latitude = 61.4978; longitude = 23.761; time = System.currentTimeMillis() }
        shadowOf(screens.activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, tampere)

        screens.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.locals_nav_graph
        assertTrue(screens.await { screens.fragment is RegionsListFragment })
        val list = openNearMe().requireView().findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(screens.await { (screens.items(list).firstOrNull() as? Radio)?.name == "Tammer Rock" })
    }
}
