/*
 * Builds, posts and removes a notification that suggests four radio stations, with one collapsed
 * and one expanded custom layout. showNotification creates the channel and makes one deep-link
 * PendingIntent per station plus one that opens the app. It fills both RemoteViews with station
 * titles, a station-count line and click targets, then posts the notification under id 1110.
 * Station images load asynchronously through Picasso under the tag NOTIFICATION_SUGGESTIONS, and
 * each load is tied to id 1110 so it re-posts the notification when it finishes.
 * cancelNotification stops those loads before removing the notification, so the channel id, tag
 * and notification id must stay in step across all methods.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.media.service2.auto.CarModeUtils
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.picasso.transformations.RoundedRectTransformation
import com.tordato.radios.fi.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

object RecentContentNotificationBuilder {

    fun showNotification(
        application: Application,
        applicationId: String,
        radio1: Radio,
        radio2: Radio,
        radio3: Radio,
        radio4: Radio
    ) {
        // In car UI mode the method returns before creating the channel or any intents, so nothing
        // is posted.
        if (CarModeUtils.isCarUiMode(application)) return

        val notificationManager = NotificationManagerCompat.from(application)

        // The channel is rebuilt on every call; the system does not create a second channel when
        // one with this id already exists, and NotificationManagerCompat skips channels below
        // Android O.
        val channelSuggestions = NotificationChannelCompat
            .Builder("CID_SUGGESTIONS", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(application.getString(R.string.TRANS_DRAWER_ROW_FAVORITES))
            .build()
        notificationManager.createNotificationChannel(channelSuggestions)

        // Request codes 1 to 4 become 1895 to 1898 in getDeeplinkIntent. This keeps the four
        // PendingIntents distinct, so FLAG_UPDATE_CURRENT on one does not overwrite the intent
        // behind another.
        val playable1PIntent = createPendingIntent(application, requestCode = 1, type = RecentContentType.Radio(radio1.id))
        val playable2PIntent = createPendingIntent(application, requestCode = 2, type = RecentContentType.Radio(radio2.id))
        val playable3PIntent = createPendingIntent(application, requestCode = 3, type = RecentContentType.Radio(radio3.id))
        val playable4PIntent = createPendingIntent(application, requestCode = 4, type = RecentContentType.Radio(radio4.id))

        val collapsedView = RemoteViews(
            application.packageName,
            R.layout.notification_playable_suggestions_collapsed
        )
        val expandedView = RemoteViews(
            application.packageName,
            R.layout.notification_playable_suggestions_expanded
        )

        // The channel id here must equal the one registered above; from Android O on, a
        // notification sent to a channel that does not exist is not shown.
        val notificationBuilder = NotificationCompat.Builder(application, "CID_SUGGESTIONS")
            .setSmallIcon(2131231359)
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setLocalOnly(true)
            .setCustomContentView(collapsedView)
            .setCustomBigContentView(expandedView)
            .setAutoCancel(true)
            .setContentIntent(null)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        val notification = notificationBuilder.build()
        val cornerRadius = application.resources.getDimension(R.dimen.notification_image_corner_radius)
        // The width is a quarter of the physical screen width and becomes the square image size;
        // for example, a 1080 px wide screen gives 270, so images are resized to 270 by 270.
        val imageWidthPx: Int = getScreenWidthPx()/4

        // Cancels image loads still pending from an earlier call. Otherwise a late load could
        // re-post notification 1110 with an older station's image.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")

        // An applicationId with no entry in the table gives null, and the description line is then
        // set to an empty string.
        val subtitle = getRadioStationsSubtitle(applicationId)
        val radioQuantity = if (subtitle != null) {
            application.getString(R.string.TRANS_MORE_THAN_RADIO_STATIONS, subtitle)
        } else ""

        // Both layouts share this app-opening intent and the description text, but only the
        // expanded layout gets the four per-station click targets below.
        val appPIntent = createPendingIntent(application)
        listOf(collapsedView, expandedView).forEach {
            it.setOnClickPendingIntent(R.id.app_listen, appPIntent)
            it.setTextViewText(R.id.app_description, radioQuantity)
        }
        setPlayableClickEvents(
            remoteView = expandedView,
            playable1PIntent = playable1PIntent,
            playable2PIntent = playable2PIntent,
            playable3PIntent = playable3PIntent,
            playable4PIntent = playable4PIntent
        )
        // Titles and images go into both layouts, so each station image is loaded twice, once for
        // each RemoteViews.
        listOf(collapsedView, expandedView).forEach { remoteView ->
            setPlayableMetadata(
                remoteView = remoteView,
                notification = notification,
                playable1 = radio1,
                playable2 = radio2,
                playable3 = radio3,
                playable4 = radio4,
                cornerRadius = cornerRadius,
                imageWidthPx = imageWidthPx
            )
        }

        // The notification is posted after the image loads have started. Each load that completes
        // re-posts it under this same id, so the images can appear after the text.
        notificationManager.notify(1110, notification)

        safeRunWithCrashReport {}
    }

    /**
     * Clears pending image loads first; a load finishing after cancel would otherwise post
     * notification 1110 again and bring it back.
     */
    fun cancelNotification(context: Context) {
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(1110)
    }

    /**
     * Any Throwable from function is caught and reported to Crashlytics. The reporting call has
     * its own runCatching, so a failure there is also swallowed, and nothing is rethrown to the
     * caller.
     */
    fun safeRunWithCrashReport(function: () -> Unit) {
        runCatching { function() }
            .onFailure { runCatching { FirebaseCrashlytics.getInstance().recordException(it) } }
    }

    /**
     * Maps an application id to the station count shown in the description; for example,
     * "com.tordato.radios.fi" gives "100", and any id not listed gives null.
     */
    fun getRadioStationsSubtitle(applicationPackageName: String): String? {
        return when(applicationPackageName) {
            "com.tordato.radios.id" -> "500"
            "com.tordato.radios.sg" -> "30"
            "com.tordato.radios.vn" -> "30"
            "com.tordato.radios.ph" -> "500"
            "com.tordato.radios.my" -> "50"
            "com.tordato.radios.th" -> "200"
            "com.tordato.radios.jp" -> "200"
            "com.tordato.radios.ma" -> "80"
            "com.tordato.radios.in" -> "500"
            "com.tordato.radios.ng" -> "150"
            "radio.stanice.hrvatska.online.fm" -> "150"
            "radio.serbia" -> "150"
            "czech.radio.online" -> "150"
            "radios.de.honduras.gratis" -> "150"
            "radios.de.uruguay.gratis" -> "200"
            "radios.de.costa.rica.gratis" -> "200"
            "com.tordato.radios.de" -> "2700"
            "com.tordato.radios.es" -> "2000"
            "com.tordato.radios.fr" -> "2400"
            "com.tordato.radios.it" -> "2000"
            "com.tordato.radios.gb" -> "2500"
            "com.tordato.radios.nl" -> "1000"
            "com.tordato.radios.au" -> "800"
            "com.tordato.radios.dk" -> "200"
            "com.tordato.radios.ua" -> "150"
            "com.tordato.radios.tr" -> "800"
            "radios.de.el.salvador.fm.gratis" -> "200"
            "radios.de.paraguay.am.fm" -> "150"
            "com.tordato.radios.mx" -> "1500"
            "com.tordato.radios.be" -> "500"
            "com.tordato.radios.gt" -> "500"
            "com.tordato.radios.pe" -> "1000"
            "emisoras.dominicanas.online.radio" -> "500"
            "com.tordato.radios.za" -> "200"
            "com.tordato.radios.br" -> "4000"
            "com.tordato.radios.no" -> "200"
            "com.tordato.radios.ch" -> "500"
            "com.tordato.radios.pl" -> "700"
            "com.tordato.radios.co" -> "1000"
            "com.tordato.radios.cl" -> "1000"
            "com.tordato.radios.fi" -> "100"
            "com.tordato.radios.at" -> "200"
            "com.tordato.radios.se" -> "250"
            "com.tordato.radios.ar" -> "1000"
            "com.tordato.radios.kr" -> "100"
            "com.tordato.radios.ca" -> "1500"
            "com.tordato.radios.nz" -> "200"
            "com.tordato.radios.tw" -> "100"
            "com.tordato.radios.ve" -> "300"
            "radios.de.nicaragua.gratis" -> "100"
            "radios.de.ecuador.gratis" -> "400"
            "radios.de.bolivia.gratis" -> "200"
            "radio.slovensko.sk.online.fm" -> "80"
            "radio.bulgaria.play.online.free" -> "100"
            "radio.online.portugal" -> "500"
            "radio.ghana.fm.online" -> "300"
            "radio.jamaica.fm.app.online" -> "50"
            "radio.online.romania" -> "400"
            "radio.kenya.fm.stations.online" -> "100"
            "radio.puerto.rico.am.fm.online" -> "150"
            "radio.panama.gratis" -> "100"
            "radio.player.ireland" -> "200"
            "com.tordato.radios.arabic" -> "500"
            "radio.fm.online" -> "50000"
            "radio.online.magyar.ingyenes" -> "200"
            "radio.usa" -> "20000"
            "radio.greece.free.fm" -> "800"
            "radio.fm.cuba.online" -> "75"
            "radio.algerie.gratuite" -> "80"
            "radio.pakistan.all.stations.am.live.fm.online" -> "100"
            "radio.saudi.arabia" -> "40"
            "com.tordato.radios.egypt" -> "100"
            "radio.israel.fm" -> "200"
            else -> null
        }
    }

    /**
     * Both branches use FLAG_UPDATE_CURRENT, so a second call replaces the extras of the existing
     * PendingIntent for request code 2184 instead of creating a new one.
     */
    fun createPendingIntent(application: Application): PendingIntent {
        // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get FLAG_UPDATE_CURRENT
        // alone.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

        return PendingIntent.getActivity(
            application,
            2184,
            SplashActivity.launchIntentFromSuggestionsListen(application),
            flags
        )
    }

    /**
     * Uses the same flag choice as the app-opening variant, then hands the requestCode on to
     * getDeeplinkIntent, which both offsets it and passes it into the launch intent.
     */
    fun createPendingIntent(
        application: Application,
        requestCode: Int,
        type: RecentContentType
    ): PendingIntent {
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        return getDeeplinkIntent(application, type, requestCode, flags)
    }

    fun getDeeplinkIntent(
        application: Application,
        type: RecentContentType,
        requestCode: Int,
        flags: Int
    ): PendingIntent {
        // A podcast target becomes an open-podcast URI and a radio target becomes a play-radio
        // URI; showNotification only ever passes the Radio case.
        val url: Uri = when(type) {
            is RecentContentType.Podcast -> AppLinksParser.openPodcastUri(type.podcastId)
            is RecentContentType.Radio -> AppLinksParser.playRadioUri(type.radioId)
        }
        // Adding the offset 1894 keeps these request codes (1895 to 1898 for inputs 1 to 4) apart
        // from the 2184 used by the app-opening intent.
        return PendingIntent.getActivity(
            application,
            1894 + requestCode,
            SplashActivity.launchIntentFromSuggestionsPlayable(application, url, requestCode),
            flags
        )
    }

    /**
     * Binds each intent to its numbered play target in the given layout; showNotification calls
     * this only for the expanded view.
     */
    fun setPlayableClickEvents(
        remoteView: RemoteViews,
        playable1PIntent: PendingIntent,
        playable2PIntent: PendingIntent,
        playable3PIntent: PendingIntent,
        playable4PIntent: PendingIntent
    ) {
        remoteView.setOnClickPendingIntent(R.id.action_play_1, playable1PIntent)
        remoteView.setOnClickPendingIntent(R.id.action_play_2, playable2PIntent)
        remoteView.setOnClickPendingIntent(R.id.action_play_3, playable3PIntent)
        remoteView.setOnClickPendingIntent(R.id.action_play_4, playable4PIntent)
    }

    /**
     * The four playables map one to one onto the numbered title and image views. Each image load
     * gets the same notification, corner radius and size.
     */
    fun setPlayableMetadata(
        remoteView: RemoteViews,
        notification: Notification,
        playable1: Playable,
        playable2: Playable,
        playable3: Playable,
        playable4: Playable,
        cornerRadius: Float,
        imageWidthPx: Int
    ) {
        remoteView.setTextViewText(R.id.tv_play_1, playable1.title)
        remoteView.setTextViewText(R.id.tv_play_2, playable2.title)
        remoteView.setTextViewText(R.id.tv_play_3, playable3.title)
        remoteView.setTextViewText(R.id.tv_play_4, playable4.title)

        loadRemoteImage(
            remoteView = remoteView,
            remoteImageView = R.id.iv_play_1,
            imageUrl = playable1.imageURL,
            notification = notification,
            cornerRadius = cornerRadius,
            imageWidthPx = imageWidthPx
        )
        loadRemoteImage(
            remoteView = remoteView,
            remoteImageView = R.id.iv_play_2,
            imageUrl = playable2.imageURL,
            notification = notification,
            cornerRadius = cornerRadius,
            imageWidthPx = imageWidthPx
        )
        loadRemoteImage(
            remoteView = remoteView,
            remoteImageView = R.id.iv_play_3,
            imageUrl = playable3.imageURL,
            notification = notification,
            cornerRadius = cornerRadius,
            imageWidthPx = imageWidthPx
        )
        loadRemoteImage(
            remoteView = remoteView,
            remoteImageView = R.id.iv_play_4,
            imageUrl = playable4.imageURL,
            notification = notification,
            cornerRadius = cornerRadius,
            imageWidthPx = imageWidthPx
        )
    }

    fun loadRemoteImage(
        remoteView: RemoteViews,
        remoteImageView: Int,
        imageUrl: String,
        notification: Notification,
        cornerRadius: Float,
        imageWidthPx: Int
    ) {
        // An empty URL skips loading, so the image view keeps whatever its layout defines; Picasso
        // also rejects an empty path.
        if (imageUrl.isNotEmpty()) {
            // The load is asynchronous and tagged so cancelTag can stop it. When it finishes,
            // into() sets the bitmap on the RemoteViews and re-posts notification 1110, which is
            // why the id matches notify and cancel.
            Picasso.get()
                .load(imageUrl)
                .resize(imageWidthPx, imageWidthPx)
                .transform(RoundedRectTransformation(cornerRadius))
                .tag("NOTIFICATION_SUGGESTIONS")
                .into(remoteView, remoteImageView, 1110, notification)
        }
    }

    /**
     * Reads the display width from system Resources, so no Context is needed; the value is in
     * pixels, not dp.
     */
    fun getScreenWidthPx(): Int = Resources.getSystem().displayMetrics.widthPixels

}
