package com.tordato.countryradios.screens

import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.preference.CountryPreference
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.screens.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** The app's main screen with the catalogue server replacement, for the screen tests. */
class MainScreens : AutoCloseable {
    val server: CatalogueServer = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), "fi")
    val activity: MainActivity

    init {
        val app = RuntimeEnvironment.getApplication()
        ApiClient2.init(app, server.baseUrl())
        // the device token the splash screen fetches (kept under the saved-country setting)
        ApiClient2.fetchDeviceToken(AppConfig.appCodename, "test-device").get(5, TimeUnit.SECONDS)?.deviceToken
            ?.let { CountryPreference.saveCountry(it) }
        // the media service is not bound here (the framework's browser needs a real binder): play requests wait
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    val navController: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    val fragment: Fragment?
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (test clock and real time, for the IO jobs) until [done] holds or 20 s pass. */
    fun await(done: () -> Boolean): Boolean = AppRun.waitFor(20_000, step = 20, done = done)

    /** The list's items (without its ad rows). */
    fun items(list: RecyclerView): List<Any> =
        (list.adapter as ContentNativeAdsAdapter<*>).let { a -> (0 until a.itemCount).mapNotNull { a.getValueAt(it) } }

    /** Clicks the list's row [position] (or its view [id]). */
    fun click(list: RecyclerView, position: Int, id: Int = View.NO_ID) {
        val row = AppRun.row(list, position)
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
        idle()
    }

    override fun close() = server.close()
}
