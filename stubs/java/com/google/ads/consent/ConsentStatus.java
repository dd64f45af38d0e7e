// Stand-in for the Google Mobile Ads Consent SDK (consent-library, not served): consent status.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
