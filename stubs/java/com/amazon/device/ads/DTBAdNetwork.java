// Stand-in for the Amazon Publisher Services SDK (not served): mediation networks.
package com.amazon.device.ads;

public enum DTBAdNetwork { ADMOB, GOOGLE_AD_MANAGER, OTHER }
