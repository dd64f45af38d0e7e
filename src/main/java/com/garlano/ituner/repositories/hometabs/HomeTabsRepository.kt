/*
 * Keeps one in-memory snapshot of the home tabs, tagged with where it came from: the remote API,
 * the stored JSON copy, or built-in defaults. Every public method calls ensureLoaded first, which
 * fills the snapshot from storage or defaults without a network call. refresh then replaces the
 * snapshot with remote tabs and saves them for later fallback. If the request fails, it falls back
 * in the same order as the first load.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.api.Tab
import timber.log.Timber

class HomeTabsRepository(
    private val application: Application,
) {

  /**
   * Null only until the first ensureLoaded, and every later write sets a non-null snapshot, which
   * is why findTabByType can use !!.
   */
  @Volatile
  private var cache: HomeTabsSnapshot? = null

  companion object

  /**
   * Wraps the raw string sent to the API as the top-stations parameter, and a null type is sent as
   * AUTO.
   */
  data class TopStationsType(val rawValue: String) {
    companion object {

      val AUTO = TopStationsType("AUTO")
      val NATIONAL = TopStationsType("NATIONAL")
      val NATIONAL3_STATE = TopStationsType("NATIONAL3_STATE")
      val BY_GEOLOCATION_STATE = TopStationsType("BY_GEOLOCATION_STATE")
      val STATE3_NATIONAL3_PODCAST3 = TopStationsType("STATE3_NATIONAL3_PODCAST3")
    }
  }

  private fun fetchHomeTabs(type: TopStationsType?): Result<List<Tab>> {
    return fetchHomeTabsRemote(application = application, topStationsType = type)
  }

  /**
   * Only reading and parsing are guarded: those errors are logged and give null, but an exception
   * from mapHomeTab is not caught here.
   */
  private fun readLocalCache(): List<HomeTab>? {
    return runCatching {
      readCachedTabs(application = application)
    }.onFailure {
      Timber.e(it, "Home tabs: local cache error")
    }.getOrNull()?.map(::mapHomeTab)
  }

  /**
   * Four empty tabs with fixed keys, used when neither the API nor the stored copy gives tabs.
   */
  private fun createDefaultTabs(): List<HomeTab> {
    val recentsTitle = application.getString(StringResources.recentsTabTitle)
    val favoritesTitle = application.getString(StringResources.favoritesTabTitle)
    val regionalTopTitle = application.getString(StringResources.regionalTopTabTitle)
    val nearMeTitle = application.getString(StringResources.nearMeTabTitle)

    return listOf(
        HomeTab(
            title = recentsTitle,
            key = "RECENTS",
            list = emptyList(),
        ),
        HomeTab(
            title = favoritesTitle,
            key = "FAVORITES",
            list = emptyList(),
        ),
        HomeTab(
            title = regionalTopTitle,
            key = "REGIONAL_APP_COUNTRY_TOP",
            list = emptyList(),
        ),
        HomeTab(
            title = nearMeTitle,
            key = "NEAR_ME",
            list = emptyList(),
        ),
    )
  }

  private fun saveToCache(tabs: List<Tab>) {
    saveCachedTabs(application = application, tabs = tabs)
  }

  fun findTabByType(type: String): HomeTab? {
    ensureLoaded()
    return cache!!.tabs.firstOrNull {
      it.key == type
    }
  }

  fun findTab(predicate: (HomeTab) -> Boolean): HomeTab? {
    ensureLoaded()
    return cache?.tabs?.firstOrNull(predicate)
  }

  fun refresh(
      type: TopStationsType?,
      force: Boolean,
  ): HomeTabsSnapshot? {
    ensureLoaded()

    val current: HomeTabsSnapshot? = cache
    // Without force, a snapshot that already came from the API is reused, while a cached or static
    // one always triggers a new request.
    if (!force && current?.source == HomeTabsSnapshot.SnapshotSource.REMOTE) {
      return current
    }

    val result = fetchHomeTabs(type)
    if (result.isSuccess) {
      val tabs = result.getOrThrow()
      // Raw tabs are stored before mapping, so readLocalCache can rebuild them after a later
      // failed request.
      saveToCache(tabs)
      return HomeTabsSnapshot(
          tabs = tabs.map(::mapHomeTab),
          source = HomeTabsSnapshot.SnapshotSource.REMOTE,
      ).also {
        cache = it
      }
    }

    Timber.d("Home tabs request failed: ${result.exceptionOrNull()}")

    val cached = readLocalCache()
    if (cached != null) {
      return HomeTabsSnapshot(
          tabs = cached,
          source = HomeTabsSnapshot.SnapshotSource.FALLBACK_CACHED,
      ).also {
        cache = it
      }
    }

    return HomeTabsSnapshot(
        tabs = createDefaultTabs(),
        source = HomeTabsSnapshot.SnapshotSource.FALLBACK_STATIC,
    ).also {
      cache = it
    }
  }

  /**
   * The volatile read skips the lock once a snapshot exists, and the second check inside the lock
   * stops two threads from both reading storage.
   */
  private fun ensureLoaded() {
    if (cache != null) {
      return
    }

    synchronized(this) {
      if (cache != null) {
        return@synchronized
      }
      val cached = readLocalCache()
      cache = if (cached != null) {
        HomeTabsSnapshot(
            tabs = cached,
            source = HomeTabsSnapshot.SnapshotSource.FALLBACK_CACHED,
        )
      } else {
        HomeTabsSnapshot(
            tabs = createDefaultTabs(),
            source = HomeTabsSnapshot.SnapshotSource.FALLBACK_STATIC,
        )
      }
    }
  }
}
