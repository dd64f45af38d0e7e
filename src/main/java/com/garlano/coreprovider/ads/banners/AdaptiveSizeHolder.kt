package com.garlano.coreprovider.ads.banners

import com.google.android.gms.ads.AdSize

class AdaptiveSizeHolder(val adSize: AdSize)
