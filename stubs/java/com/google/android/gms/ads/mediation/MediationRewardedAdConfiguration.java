// Stand-in for Google Mobile Ads (play-services-ads, not served): rewarded configuration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) { super(context, serverParameters); }
}
