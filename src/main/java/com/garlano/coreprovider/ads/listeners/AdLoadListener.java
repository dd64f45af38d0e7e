/*
 * Receives each load result as the AdFormat2 involved and its AdResponseInfo.
 */
package com.garlano.coreprovider.ads.listeners;

import com.garlano.coreprovider.ads.domain.AdFormat2;
import com.garlano.coreprovider.ads.domain.AdResponseInfo;

public interface AdLoadListener {

    public abstract void onResult(AdFormat2 format, AdResponseInfo info);
}
