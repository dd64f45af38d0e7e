package com.garlano.coreprovider.ads.error

enum class AdError2 { INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL, UNKNOWN }
