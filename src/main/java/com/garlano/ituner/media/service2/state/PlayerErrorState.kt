package com.garlano.ituner.media.service2.state

enum class PlayerErrorState { NONE, GEOLOCATION_INVALID, PLAYABLE_UNAVAIALBLE, NETWORK_UNREACHABLE, PLAYABLE_LOAD_ERROR }
