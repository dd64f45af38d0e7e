package com.garlano.gamesapi.model

/** The home tab a game list is filtered by (BaseHomeFragment maps tab keys to these). */
enum class GameFilterType { NEAR_ME, RECENTS, FAVORITES, TOP_STATIONS, CUSTOM }

enum class GameSortOrder { NAME, SCORE }

enum class PlayableType { RADIO, PODCAST }

class GameCategory(val id: String, val name: String)
