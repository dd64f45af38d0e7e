package com.tordato.countryradios.screens.home.tabitem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.apiserver.CatalogueServer
import com.google.android.gms.ads.MobileAds
import com.tordato.countryradios.AppRun
import com.tordato.countryradios.IntegerRes
import com.tordato.countryradios.SessionBridge
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.file.Path

/** Native ads in the home list, through the ads stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionBridge.Session::class, SessionBridge.Controller::class, SessionBridge.Controls::class, SessionBridge.PacedAudioTrack::class])
class NativeAdsTest {
    private val server = CatalogueServer.start(0, Path.of("stubs/data/catalogue.json"), null)

    @After
    fun stop() {
        MobileAds.failLoads = false
        server.close()
    }

    /** The texts of the list's first ad row, once laid out. */
    private fun firstAdRow(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        val position = (list.adapter as TabItemAdapter).getItems().indexOfFirst { it is ItemNativeAdUnion.NativeAd }
        return AppRun.texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    @Test
    fun anAdEveryIntervalStationsAndNoEmptyRowWhenTheLoadFails() {
        val main = AppRun.start(server)
        assertTrue(AppRun.waitFor { AppRun.shownList(main) != null })
        val list = AppRun.shownList(main)!!
        val adapter = list.adapter as TabItemAdapter
        // stations between the ads: the interval the resources set (the last run may be shorter)
        val runs = adapter.getItems().joinToString("") { if (it is ItemNativeAdUnion.NativeAd) "|" else "s" }.split("|")
        val interval = main.resources.getInteger(IntegerRes.integerB)
        assertTrue(runs.size > 2)
        assertEquals(listOf(interval), runs.dropLast(1).map { it.length }.distinct())

        // the ad the stand-in loads
        firstAdRow(list)
        assertTrue(AppRun.waitFor { "Test Ad" in firstAdRow(list) })

        // a failed load keeps the house ad in the row
        MobileAds.failLoads = true
        adapter.refreshItems(main)
        firstAdRow(list)
        AppRun.waitFor(2000) { false }
        val row = firstAdRow(list)
        assertTrue(row.isNotEmpty() && "Test Ad" !in row)
    }
}
