package com.garlano.ituner.repositories.hometabs

/** One home tab: its shown title, the API key naming its kind, and its entries. */
data class HomeTab(
    val title: String,
    val key: String,
    val list: List<HomeTabItem>,
)

/** The home tabs together with where they came from. */
data class HomeTabsSnapshot(
    val tabs: List<HomeTab>,
    val source: SnapshotSource,
) {
  enum class SnapshotSource { REMOTE, FALLBACK_CACHED, FALLBACK_STATIC }
}
