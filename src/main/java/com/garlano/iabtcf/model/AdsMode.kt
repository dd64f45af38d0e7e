package com.garlano.iabtcf.model

/**
 * The ads the TCF purposes allow, richest first (IabTcfUtils.getAdConsentStatus).
 */
enum class AdsMode {
    PERSONALIZED,
    NON_PERSONALIZED,
    LIMITED_ADS,
    NONE
}
