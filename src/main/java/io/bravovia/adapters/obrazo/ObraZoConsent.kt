package io.bravovia.adapters.obrazo

import io.bravovia.partners.models.AdapterConsent

/**
 * Singleton, so every user shares one ObraZo consent configuration.
 */
object ObraZoConsent : AdapterConsent(sfbx, tcf)
