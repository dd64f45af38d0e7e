/*
 * Builds and posts a custom notification suggesting four radio stations, unless the device is in
 * car mode. showSuggestions creates the channel, one deep-link PendingIntent per station and one
 * for the header. It then fills both the collapsed and expanded RemoteViews with the same titles,
 * click targets and header text. Picasso loads the station logos asynchronously into those
 * RemoteViews, and each finished load re-posts the notification under id 1110, the same id that
 * clearNotifications cancels. All Picasso loads carry one shared tag, so a new round of
 * suggestions, or a clear, first cancels any loads still in flight from the previous round.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.media.service2.auto.CarModeDetector
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.DimenRes
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.IdRes
import com.tordato.countryradios.LayoutRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.picasso.transformations.RoundCornersTransformation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

// Shows the station suggestions notification: four stations with their logos, and a header
// that opens the app.
internal object NotificationSuggestions {

    /**
     * Pending logo loads are cancelled before the notification is. A load that finished afterwards
     * would post id 1110 again and bring the notification back.
     */
    fun clearNotifications(context: Context) {
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
        NotificationManagerCompat.from(context).cancel(1110)
    }

    /**
     * Opens the app without a deep link when the header is tapped. Request code 2184 lies outside
     * the 1895 to 1898 range used by the station intents, so the two kinds of PendingIntent stay
     * separate.
     */
    private fun createSplashIntent(application: Application): PendingIntent = PendingIntent.getActivity(
        application,
        2184,
        SplashActivity.createIntent(application),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * startOffset is both the base of the request code and the number handed to the deep-link
     * intent. showSuggestions passes 1 to 4.
     */
    private fun createNotificationIntent(application: Application, startOffset: Int, recentItem: RecentContentItem) =
        createLinkIntent(
            application,
            recentItem,
            startOffset,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /**
     * Only radio items are supported, and any other RecentContentItem subtype throws
     * IllegalArgumentException, which nothing in this object catches. Example: intentNumber 3
     * gives request code 1897.
     */
    private fun createLinkIntent(
        application: Application,
        recentItem: RecentContentItem,
        intentNumber: Int,
        intentFlags: Int
    ): PendingIntent {
        val radioUri = when (recentItem) {
            is RecentContentItem.Radio -> AppLinkParser.buildRadioUri(recentItem.radioId)
            else -> throw IllegalArgumentException("Unknown recent content item: $recentItem")
        }
        // Offset request code so each station keeps its own PendingIntent.
        return PendingIntent.getActivity(
            application,
            intentNumber + 1894,
            SplashActivity.createDeeplinkIntent(application, radioUri, intentNumber),
            intentFlags
        )
    }

    /**
     * All four radios are required, and their order decides which container, title and image slot
     * each one fills.
     */
    fun showSuggestions(
        application: Application,
        applicationId: String,
        radio1: Radio,
        radio2: Radio,
        radio3: Radio,
        radio4: Radio
    ) {
        // In car mode nothing happens at all: no channel is created, earlier loads are not
        // cancelled and no analytics event is sent.
        if (CarModeDetector.isCarMode(application)) {
            return
        }

        val channelId = "CID_SUGGESTIONS"
        val notificationManager = NotificationManagerCompat.from(application)
        // The platform allows a channel that already exists to be created again, which only
        // updates its name, so this runs on every call without duplicating the channel.
        val channel = NotificationChannelCompat.Builder(channelId, NotificationManager.IMPORTANCE_DEFAULT).apply {
            setName(application.getString(StringRes.suggestionsChannelName))
        }.build()
        notificationManager.createNotificationChannel(channel)

        // Offsets 1 to 4 give request codes 1895 to 1898. Distinct codes keep FLAG_UPDATE_CURRENT
        // from rewriting one station's intent with another station's deep link.
        val stationPendingIntent1 = createNotificationIntent(
            application,
            1,
            RecentContentItem.Radio(radio1.radioId)
        )
        val stationPendingIntent2 = createNotificationIntent(
            application,
            2,
            RecentContentItem.Radio(radio2.radioId)
        )
        val stationPendingIntent3 = createNotificationIntent(
            application,
            3,
            RecentContentItem.Radio(radio3.radioId)
        )
        val stationPendingIntent4 = createNotificationIntent(
            application,
            4,
            RecentContentItem.Radio(radio4.radioId)
        )

        // Both layouts are inflated from the app's own package and get identical bindings below,
        // so the collapsed and expanded states show the same stations.
        val expandedRemoteView = RemoteViews(application.packageName, LayoutRes.notificationSuggestionsExpanded)
        val smallRemoteView = RemoteViews(application.packageName, LayoutRes.notificationSuggestionsSmall)
        // The Notification is built once, before any image is bound, and this same instance is
        // handed to Picasso, which re-notifies it after each logo loads. With
        // setContentIntent(null), taps act only through the click targets set on the views.
        val notification = NotificationCompat.Builder(application, channelId)
            .setSmallIcon(DrawableRes.notificationIcon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setLocalOnly(true)
            .setCustomBigContentView(expandedRemoteView)
            .setCustomContentView(smallRemoteView)
            .setAutoCancel(true)
            .setContentIntent(null)
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()

        // imageSize is a quarter of the display width in pixels. Example: 1080 px gives square
        // logos of 270 px.
        val cornerRadius = application.resources.getDimension(DimenRes.notificationImageCornerRadius)
        val imageSize = (getScreenWidth() / 4)
        // Loads still running from an earlier call are cancelled so they cannot re-post an older
        // notification over this one under id 1110.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")

        // An application id with no entry gives an empty header text instead of an unformatted
        // string. Example: an id mapped to "200" has that text formatted into
        // suggestionsHeaderFormat.
        val bitrateLimit = getBitrateLimit(applicationId)
        val bitrateText = if (bitrateLimit != null) {
            application.getString(StringRes.suggestionsHeaderFormat, bitrateLimit)
        } else {
            ""
        }

        // One PendingIntent serves the header of both layouts.
        val splashIntent = createSplashIntent(application)
        listOf(expandedRemoteView, smallRemoteView).forEach {
            it.setOnClickPendingIntent(IdRes.headerContainer, splashIntent)
            it.setTextViewText(IdRes.headerText, bitrateText)
        }

        val allViews = listOf(expandedRemoteView, smallRemoteView)
        allViews.forEach {
            setClickIntents(
                it,
                stationPendingIntent1,
                stationPendingIntent2,
                stationPendingIntent3,
                stationPendingIntent4
            )
            bindStationViews(it, notification, radio1, radio2, radio3, radio4, cornerRadius, imageSize)
        }

        // notify runs after the loads are queued. Because Picasso delivers images asynchronously,
        // each logo that arrives later posts this same notification again with its image set.
        notificationManager.notify(1110, notification)
        // Analytics runs last and inside runSafely, so a failure there cannot interrupt the
        // notification that was already posted.
        runSafely { BaseApplication.getInstance().analyticsManager.showSuggestionsNotification() }
    }

    /**
     * Resources.getSystem() reports the whole display in pixels, independent of the app's own
     * configuration or window.
     */
    private fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Any failure from block is reported to Crashlytics and then dropped. The report is wrapped as
     * well, so this never rethrows.
     */
    private fun runSafely(block: () -> Unit) {
        runCatching { block() }.onFailure {
            runCatching { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    /**
     * Container n gets stationPendingIntent n. Mismatching them would open a different station
     * from the one shown in that slot.
     */
    private fun setClickIntents(
        remoteView: RemoteViews,
        stationPendingIntent1: PendingIntent,
        stationPendingIntent2: PendingIntent,
        stationPendingIntent3: PendingIntent,
        stationPendingIntent4: PendingIntent
    ) {
        remoteView.setOnClickPendingIntent(IdRes.stationContainer1, stationPendingIntent1)
        remoteView.setOnClickPendingIntent(IdRes.stationContainer2, stationPendingIntent2)
        remoteView.setOnClickPendingIntent(IdRes.stationContainer3, stationPendingIntent3)
        remoteView.setOnClickPendingIntent(IdRes.stationContainer4, stationPendingIntent4)
    }

    /**
     * Radio is passed here as MediaObject, since only title and imageURL are read. Titles are set
     * at once, while each image appears only when its load completes.
     */
    private fun bindStationViews(
        remoteView: RemoteViews,
        notification: Notification,
        station1: MediaObject,
        station2: MediaObject,
        station3: MediaObject,
        station4: MediaObject,
        cornerRadius: Float,
        imageSize: Int
    ) {
        remoteView.setTextViewText(IdRes.stationTitle1, station1.title)
        remoteView.setTextViewText(IdRes.stationTitle2, station2.title)
        remoteView.setTextViewText(IdRes.stationTitle3, station3.title)
        remoteView.setTextViewText(IdRes.stationTitle4, station4.title)
        loadImage(remoteView, IdRes.stationImage1, station1.imageURL, notification, cornerRadius, imageSize)
        loadImage(remoteView, IdRes.stationImage2, station2.imageURL, notification, cornerRadius, imageSize)
        loadImage(remoteView, IdRes.stationImage3, station3.imageURL, notification, cornerRadius, imageSize)
        loadImage(remoteView, IdRes.stationImage4, station4.imageURL, notification, cornerRadius, imageSize)
    }

    /**
     * An empty URL skips the load, so the view keeps whatever image its layout defines. Otherwise
     * the logo is resized to an imageSize square, rounded by cornerRadius and written into viewId,
     * after which Picasso posts the notification under id 1110.
     */
    private fun loadImage(
        remoteViews: RemoteViews,
        viewId: Int,
        url: String,
        notification: Notification,
        cornerRadius: Float,
        imageSize: Int
    ) {
        if (url.isNotEmpty()) {
            Picasso.get().load(url)
                .resize(imageSize, imageSize)
                .transform(RoundCornersTransformation(cornerRadius))
                .tag("NOTIFICATION_SUGGESTIONS")
                .into(remoteViews, viewId, 1110, notification)
        }
    }

    // Value formatted into the suggestions header text, or null for apps without one.
    fun getBitrateLimit(applicationId: String): String? {
        // The match is exact and case-sensitive on the whole application id. Any id not listed,
        // including one with an added suffix, falls through to null.
        val bitrate = when (applicationId) {
            "com.tordato.radios.es" -> "2000"
            "com.tordato.radios.fr" -> "2400"
            "com.tordato.radios.gb" -> "2500"
            "com.tordato.radios.it" -> "2000"
            "com.tordato.radios.de" -> "2700"
            "com.tordato.radios.in" -> "500"
            "com.tordato.radios.jp" -> "200"
            "com.tordato.radios.br" -> "4000"
            "com.tordato.radios.ca" -> "1500"
            "com.tordato.radios.au" -> "800"
            "com.tordato.radios.pl" -> "700"
            "com.tordato.radios.tr" -> "800"
            "com.tordato.radios.mx" -> "1500"
            "com.tordato.radios.ar" -> "1000"
            "com.tordato.radios.id" -> "500"
            "com.tordato.radios.za" -> "200"
            "com.tordato.radios.nl" -> "1000"
            "com.tordato.radios.be" -> "500"
            "com.tordato.radios.th" -> "200"
            "com.tordato.radios.no" -> "200"
            "com.tordato.radios.at" -> "200"
            "com.tordato.radios.se" -> "250"
            "com.tordato.radios.ch" -> "500"
            "com.tordato.radios.ph" -> "500"
            "com.tordato.radios.co" -> "1000"
            "com.tordato.radios.vn" -> "30"
            "com.tordato.radios.dk" -> "200"
            "com.tordato.radios.cl" -> "1000"
            "com.tordato.radios.fi" -> "100"
            "com.tordato.radios.nz" -> "200"
            "com.tordato.radios.pe" -> "1000"
            "com.tordato.radios.sg" -> "30"
            "com.tordato.radios.my" -> "50"
            "com.tordato.radios.gt" -> "500"
            "com.tordato.radios.ve" -> "300"
            "com.tordato.radios.kr" -> "100"
            "com.tordato.radios.tw" -> "100"
            "com.tordato.radios.ua" -> "150"
            "com.tordato.radios.ng" -> "150"
            "com.tordato.radios.ma" -> "80"
            "radios.de.el.salvador.fm.gratis" -> "200"
            "radios.de.ecuador.gratis" -> "400"
            "radios.de.bolivia.gratis" -> "200"
            "radios.de.honduras.gratis" -> "150"
            "radios.de.nicaragua.gratis" -> "100"
            "radios.de.uruguay.gratis" -> "200"
            "radios.de.costa.rica.gratis" -> "200"
            "radios.de.paraguay.am.fm" -> "150"
            "emisoras.dominicanas.online.radio" -> "500"
            "radio.puerto.rico.am.fm.online" -> "150"
            "radio.panama.gratis" -> "100"
            "radio.jamaica.fm.app.online" -> "50"
            "radio.fm.online" -> "50000"
            "radio.fm.cuba.online" -> "75"
            "radio.bulgaria.play.online.free" -> "100"
            "radio.pakistan.all.stations.am.live.fm.online" -> "100"
            "radio.slovensko.sk.online.fm" -> "80"
            "radio.serbia" -> "150"
            "radio.online.romania" -> "400"
            "czech.radio.online" -> "150"
            "radio.greece.free.fm" -> "800"
            "radio.algerie.gratuite" -> "80"
            "radio.israel.fm" -> "200"
            "radio.stanice.hrvatska.online.fm" -> "150"
            "radio.saudi.arabia" -> "40"
            "radio.player.ireland" -> "200"
            "com.tordato.radios.egypt" -> "100"
            "radio.ghana.fm.online" -> "300"
            "radio.kenya.fm.stations.online" -> "100"
            "radio.online.portugal" -> "500"
            "radio.usa" -> "20000"
            "radio.online.magyar.ingyenes" -> "200"
            "com.tordato.radios.arabic" -> "500"
            else -> null
        }
        // The value is returned as text and formatted unchanged into the header, so no number
        // parsing happens here.
        return bitrate
    }
}
