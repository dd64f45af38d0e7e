package com.garlano.coreprovider.ads.interstitials

enum class LoadState { NOT_LOADED, LOADING, LOADED, LOAD_ERROR }
