package com.tordato.countryradios

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityChecker
import com.garlano.mytuner.apiserver.CatalogueServer
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.tordato.countryradios.screens.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app as a user starts it: the launcher the manifest names, against the replacement server. */
object AppRun {

    /** A controller of the media service's session (what the system's media controls see). */
    lateinit var session: MediaControllerCompat

    /** The main screen's controller (its lifecycle). */
    lateinit var main: ActivityController<MainActivity>

    /** Points the app at [server], binds the media service, opens the launcher and returns the main screen it leads to. */
    fun start(server: CatalogueServer, launch: Intent? = null): MainActivity {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        ApiClient2.init(app, server.baseUrl())
        // a device has an id (the server registers it)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        ReachabilityChecker.googleHost = "localhost"
        ReachabilityChecker.baiduHost = "localhost"
        // the bundled catalogue's streams point at the server's default port
        val streams = app.daoSession.streamDao
        streams.loadAll().forEach { it.url = it.url.replace("http://127.0.0.1:8080", "http://127.0.0.1:${server.port()}"); streams.update(it) }

        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        session = MediaControllerCompat(app, service.sessionToken!!)
        val component = ComponentName(app, MediaService2::class.java)
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind))

        val intent = launch ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val splashController = Robolectric.buildActivity(launcher, intent).setup()
        val splash = splashController.get()
        var next: Intent? = null
        waitFor(30_000, step = 500) {
            // the notification permission request (Android 13) comes first
            next = shadowOf(splash).nextStartedActivity ?: next
            next?.component?.className == MainActivity::class.java.name
        }
        // as the system does: the next screen comes up, then the finished splash goes
        splashController.pause()
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        splashController.stop().destroy()
        return main.get()
    }

    /** Runs the main looper (advancing its clock [step] ms a round) and real time until [done] or [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 15_000, step: Long = 50, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The views of [root] that are shown, depth first. */
    fun shown(root: View): List<View> =
        if (!root.isShown) emptyList()
        else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(root: View): List<String> =
        shown(root).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf(String::isNotBlank) }

    /** The shown list that has items (the current home tab's). */
    fun shownList(activity: Activity): RecyclerView? =
        shown(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.parent !is ViewPager2 && (it.adapter?.itemCount ?: 0) > 0 && it.childCount > 0 }

    /** Lays the list out and gives its row [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
