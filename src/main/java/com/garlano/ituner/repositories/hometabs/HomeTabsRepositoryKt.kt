/*
 * Converts API tabs to the HomeTab model, stores and reads the raw tab list as JSON in
 * preferences, and fetches tabs from the remote API. The repository calls fetchHomeTabsRemote and
 * passes a successful list to saveCachedTabs and mapHomeTab. When the request fails, it reads
 * readCachedTabs back instead.
 */
@file:JvmName("HomeTabsRepositoryKt")

package com.garlano.ituner.repositories.hometabs

import android.app.Application
import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.LocaleTags
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.preference.CountryPreference
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.api.Tab
import com.garlano.mytuner.dataprovider.api.TabItem
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

internal fun mapHomeTab(rawTab: Tab): HomeTab {
  return HomeTab(
      title = rawTab.name,
      key = rawTab.key,
      list = rawTab.list?.mapNotNull { it.toTabItem() } ?: emptyList(),
  )
}

/**
 * Radio wins when an item has both a radio and a podcast.
 */
private fun TabItem.toTabItem(): HomeTabItem? {
  radio?.let {
    return HomeTabItem.RadioData(it)
  }

  podcast?.let {
    return HomeTabItem.PodcastData(it)
  }

  return null
}

internal fun saveCachedTabs(application: Application, tabs: List<Tab>) {
  val json = Gson().toJson(tabs)
  PreferenceHelper.putString(application, StringResources.homeTabsCacheKey, json)
  // The write time is stored under its own key next to the JSON.
  PreferenceHelper.putLong(application, StringResources.homeTabsCacheTimestampKey, System.currentTimeMillis())
}

internal fun readCachedTabs(application: Application): List<Tab>? {
  // Parse errors are not caught here, because readLocalCache in the repository catches and logs
  // them.
  val type = object : TypeToken<List<Tab?>?>() {}.type
  return Gson().fromJson(
      PreferenceHelper.getString(application, StringResources.homeTabsCacheKey, ""),
      type,
  )
}

internal fun fetchHomeTabsRemote(
    application: Application,
    topStationsType: HomeTabsRepository.TopStationsType?,
): Result<List<Tab>> {
  val locale = ConfigurationCompat.getLocales(application.resources.configuration)[0]!!
  val appCodename = AppConfig.appCodename
  val countryCode = CountryPreference.countryCode
  val preferredLocale = LocaleTags.toLocaleTag(locale)
  val deviceCountryCode = CountryPreference.savedCountry
  val topStations = (
      topStationsType
          ?: HomeTabsRepository.TopStationsType.AUTO
      ).rawValue

  // With no saved country the request is skipped and a failure is returned, which sends refresh to
  // its fallbacks.
  return if (deviceCountryCode.isEmpty()) {
    Result.failure(Throwable("Device token is null, cannot request home tabs"))
  } else {
    FirebaseCrashlytics.getInstance().log(
        "Will call getHomeTabs() (deviceToken.isEmpty=" + deviceCountryCode.isEmpty() +
            ", appCodename.isEmpty=" + appCodename.isEmpty() + ")",
    )
    runCatching {
      ApiClient2.getHomeTabs(
          appCodename,
          countryCode,
          preferredLocale,
          deviceCountryCode,
          topStations,
      ).get(10, TimeUnit.SECONDS)?.tabs
    }.fold(
        onSuccess = {
          if (it == null) {
            // A response with null tabs becomes a failure, so callers handle missing data on one
            // path.
            Result.failure(Throwable("Home tabs are null, reason unknown"))
          } else {
            Result.success(it)
          }
        },
        onFailure = {
          if (ApiClient2.shouldReport(it)) {
            FirebaseCrashlytics.getInstance().recordException(
                RuntimeException("Error making home tabs request", it),
            )
          }
          Result.failure(it)
        },
    )
  }
}
