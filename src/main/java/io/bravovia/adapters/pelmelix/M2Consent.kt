/*
 * Single internal consent object for this package, constructed from sfbx and tcf.
 */
package io.bravovia.adapters.pelmelix

import io.bravovia.partners.models.AdapterConsent

internal object M2Consent : AdapterConsent(sfbx, tcf)
