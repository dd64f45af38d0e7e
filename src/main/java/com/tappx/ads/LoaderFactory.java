/*
 * Chooses the loader implementation that matches the Google Mobile Ads classes present at runtime.
 * Each create method prefers the current implementation, then the legacy one, each gated by its
 * static hasValidDependencies check. Failing both, it returns a NoOp loader, so callers never
 * receive null.
 */
package com.tappx.ads;

import androidx.annotation.NonNull;

import com.tappx.internal.sdk.android.mediation.google.GoogleInsterstitialLegacyLoaderImpl;
import com.tappx.internal.sdk.android.mediation.google.GoogleInsterstitialLoaderImpl;
import com.tappx.internal.sdk.android.mediation.google.GoogleInterstitialLoader;
import com.tappx.internal.sdk.android.mediation.google.GoogleRewardedLegacyLoaderImpl;
import com.tappx.internal.sdk.android.mediation.google.GoogleRewardedLoader;
import com.tappx.internal.sdk.android.mediation.google.GoogleRewardedLoaderImpl;

/**
 * Factory responsible for retrieving the correct
 * adapter loader object to use depending on which
 * version of the google sdk is loaded in the project
 *
 */

public class LoaderFactory
{
    @NonNull
    public GoogleInterstitialLoader createInterstitialLoader()
    {
        // Order matters: when both checks pass, the non-legacy implementation is chosen.
        if ( GoogleInsterstitialLoaderImpl.hasValidDependencies() )
        {
            return new GoogleInsterstitialLoaderImpl();
        }
        
        if ( GoogleInsterstitialLegacyLoaderImpl.hasValidDependencies() )
        {
            return new GoogleInsterstitialLegacyLoaderImpl();
        }
        
        // Fallback object, so adapters can call load, show and destroy on the result without a
        // null check.
        return new NoOpInterstitialLoader();
    }
    
    @NonNull
    public GoogleRewardedLoader createRewardedLoader()
    {
        if ( GoogleRewardedLoaderImpl.hasValidDependencies() )
        {
            return new GoogleRewardedLoaderImpl();
        }
        
        if ( GoogleRewardedLegacyLoaderImpl.hasValidDependencies() )
        {
            return new GoogleRewardedLegacyLoaderImpl();
        }
        
        return new NoOpRewardedLoader();
    }
    
}
