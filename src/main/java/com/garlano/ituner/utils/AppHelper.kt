/*
 * Holds app-wide UI and time helpers: sharing the app, posting toasts from any thread, opening a
 * search URL, formatting durations and showing an equalizer preset picker whose choice is saved to
 * preferences and announced by broadcast.
 */
package com.garlano.ituner.utils

import android.content.Context
import android.content.Intent
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garlano.ituner.application.AppConfig
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object AppHelper {
    @JvmStatic
    fun getCurrentDate(): Date {
        // Going through the calendar yields the same instant as this Date; the UK locale does not
        // shift the millisecond timestamp.
        val currentDate = Date()
        val calendar = GregorianCalendar(Locale.UK)
        calendar.time = currentDate
        return calendar.time
    }

    @JvmStatic
    fun getCurrentTimeSeconds(): Long {
        // Integer division truncates, e.g. 1,700,000,001,999 ms gives 1,700,000,001 s.
        return System.currentTimeMillis() / 1000
    }

    @JvmStatic
    fun shareApp(context: Context, appName: String, metaSourceTitle: String) {
        val shareString = context.getString(StringResources.shareTextFormat,
                metaSourceTitle, appName, AppConfig.appStoreUrl)
        val share = Intent()
                .apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, appName)
                    putExtra(Intent.EXTRA_TEXT, shareString)
                    type = "text/plain"
                }
        context.startActivity(share)
    }

    /**
     * Posting to the main looper lets callers on any thread show a toast; an empty message shows
     * nothing.
     */
    fun showToastOnMainThread(context: Context, message: String) {
        if (message.isEmpty()) return
        val handler = Handler(Looper.getMainLooper())
        handler.post{
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * A non-empty query wins over artist and title; only the query path swallows failures from
     * startActivity, while the artist-and-title path lets them propagate.
     */
    fun openStoreOrSearch(context: Context, query: String?, artist: String?, title: String?) {
        if (query != null && query.isNotEmpty()) {
            try {
                val url = context.getString(StringResources.searchUrlFormat, Uri.encode(query))
                val intentUrl =  Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                context.startActivity(intentUrl)
            } catch (ignore: Throwable) {
            }
        } else if (artist != null && title != null) {
            // Artist and title are joined with a space and URL-encoded as one search term.
            val url = context.getString(StringResources.searchUrlFormat, Uri.encode("$artist $title"))
            val intentUrl = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            context.startActivity(intentUrl)
        }
    }

    fun formatDuration(msecs: Long): String {
        val fmt = if (msecs < 3600 /* 1h */) "" else ""
        // Values are divided as seconds: 5400 gives hours 1, totalMinutes 90 and minutes 30.
        val hours = msecs / 3600
        val totalMinutes = msecs / 60
        val minutes = totalMinutes % 60
        return String.format(fmt, hours, totalMinutes, minutes, null, null)
    }

    fun formatDurationLocale(msecs: Long): String {
        val hours = msecs / 3600
        val totalMinutes = msecs / 60
        val minutes = totalMinutes % 60
        // seconds is the remainder within the minute, e.g. 3725 gives 5.
        val seconds = msecs % 60
        val fmt = if (msecs < 3600 /* 1h */) "" else ""
        return String.format(Locale.ROOT, fmt, hours, totalMinutes, minutes, msecs, seconds)
    }

    fun showEqualizerDialog(context: Context) {
        val abpb = AlertDialog.Builder(context)
        abpb.setTitle(context.getString(StringResources.equalizerTitle))
        val aa = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        aa.add(context.getString(StringResources.equalizerPresetNone))
        // The Equalizer is created only to read preset names and is disabled once the list is
        // built.
        val eq = Equalizer(0, 1)
        val numberOfEqualizerPresets = eq.numberOfPresets
        for (i in 0 until numberOfEqualizerPresets) {
            aa.add(eq.getPresetName(i.toShort()))
        }
        eq.setEnabled(false)
        abpb.setNegativeButton(android.R.string.ok) { di, _ -> di.dismiss() }
        val applicationContextWeakRef = context.applicationContext
        // The preference holds the preset index as a string; the default "-1" lands on item 0, and
        // a non-numeric stored value would throw on toShort().
        val selectedEqualizerPreset =
                PreferenceHelper.getString(applicationContextWeakRef, StringResources.prefKeyEqualizerPreset, "-1")!!
        // List item 0 is the "no preset" entry, so stored presets are shifted by one
        abpb.setSingleChoiceItems(aa, selectedEqualizerPreset.toShort() + 1) { _, id ->
            PreferenceHelper.putString(applicationContextWeakRef,
                    StringResources.prefKeyEqualizerPreset, "" + (id - 1))
            // Picking list item 3 stores "2"; the broadcast tells listeners to reread the preset.
            BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        }
        abpb.show()
    }
}
