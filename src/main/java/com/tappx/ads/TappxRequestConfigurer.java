/*
 * Copies ironSource AdData settings onto a Tappx AdRequest, marking it as native and mediated, and
 * reads the tappx key.
 */
package com.tappx.ads;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.tappx.sdk.android.AdRequest;

public class TappxRequestConfigurer {

    public void applyAdRequest(AdData adData, AdRequest adRequest) {
        adRequest.sdkType("native").mediator("ironsource");

        try {
            String testValue = adData.getString("test");
            // Only the strings 1 and true enable test ads; any read error is printed and leaves
            // the request as configured so far.
            if ("1".equals(testValue) || "true".equals(testValue)) {
                adRequest.useTestAds(true);
            }

            String endpoint = adData.getString("endpoint");
            if (endpoint != null && endpoint.length() > 3) {
                adRequest.setEndpoint(endpoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTappxKey(AdData adData) {
        return adData.getString("tappxkey");
    }
}
