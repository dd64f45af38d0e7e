package com.garlano.coreprovider.ads.domain

enum class CapPeriod { NO_CAPS, MINUTES, HOURS, DAYS }
