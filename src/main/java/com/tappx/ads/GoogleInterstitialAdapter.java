/*
 * Adapts a Google-mediated interstitial to the SDK's interstitial adapter contract. load stores
 * the listener and request, asks LoaderFactory for a loader that matches the Google SDK present,
 * and forwards the loader's loaded, shown, clicked, dismissed and failed callbacks to the
 * listener. show and destroy act only on a loader created by an earlier load. A non-Activity
 * context fails at once with NO_FILL. The nested Factory claims only GoogleAdRequest instances and
 * builds adapters that share one Session and one LoaderFactory.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tappx.internal.sdk.android.mediation.google.GoogleInterstitialLoader;

public class GoogleInterstitialAdapter extends InterstitialAdapterBase
{
    @Nullable
    private GoogleInterstitialLoader loader;
    
    private final LoaderFactory loaderFactory;
    
    @Nullable
    private GoogleAdRequest request;
    @Nullable
    private InterstitialAdapterBase.Listener listener;
    
    public GoogleInterstitialAdapter( Session adapterContext,
            LoaderFactory loaderFactory )
    {
        super( adapterContext );
        this.loaderFactory = loaderFactory;
    }
    
    @Override
    public long getTimeout( @NonNull AdBase adRequest )
    {
        // The cast relies on the Factory having matched a GoogleAdRequest; any other AdBase type
        // throws ClassCastException.
        return getTimeout( ((GoogleAdRequest) adRequest) );
    }
    
    @Override
    public void load( @NonNull Context context, @NonNull
            InterstitialAdapterBase.Listener listener,
            @NonNull
            AdBase adRequest )
    {
        load( context, listener, ((GoogleAdRequest) adRequest) );
    }
    
    public void load( @NonNull Context context, @NonNull
            InterstitialAdapterBase.Listener listener, @NonNull
            GoogleAdRequest request )
    {
        // Stored in fields because the callbacks below read the fields rather than the arguments;
        // a later load replaces both.
        this.listener = listener;
        String adunit = request.getAdUnitId();
        this.request = request;
        
        // The Google loader needs an Activity; with any other context no loader is created, so
        // show and destroy stay no-ops.
        if ( context instanceof Activity )
        {
            // Declared @NonNull: returns the current Google loader, the legacy one, or
            // NoOpInterstitialLoader.
            loader = loaderFactory.createInterstitialLoader();
            loader.load( (Activity) context, adunit, new
                    GoogleInterstitialLoader.Listener()
            {
                @Override
                public void onInterstitialLoaded(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                    // The load is recorded in metrics before the listener hears of it, using the
                    // request saved by load.
                    getMetrics().recordLoad( GoogleInterstitialAdapter.this.request.getLoadInfo() );
                    if( GoogleInterstitialAdapter.this.listener != null )
                    {
                        GoogleInterstitialAdapter.this.listener.onLoaded( GoogleInterstitialAdapter.this );
                    }
                }
                
                @Override
                public void onInterstitialShown(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                    if ( GoogleInterstitialAdapter.this.listener != null )
                    {
                        GoogleInterstitialAdapter.this.listener.onShown();
                    }
                }
                
                @Override
                public void onInterstitialClicked(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                    if ( GoogleInterstitialAdapter.this.listener != null )
                    {
                        GoogleInterstitialAdapter.this.listener.onClicked();
                    }
                }
                
                // Leaving the application is not forwarded to the listener.
                @Override
                public void onLeaveApplication(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                }
                
                @Override
                public void onInterstitialDismissed(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                    if ( GoogleInterstitialAdapter.this.listener != null )
                    {
                        GoogleInterstitialAdapter.this.listener.onDismissed();
                    }
                }
                
                @Override
                public void onInterstitialFailed(
                        @NonNull
                                GoogleInterstitialLoader loader )
                {
                    if ( GoogleInterstitialAdapter.this.listener != null )
                    {
                        // Every Google failure is reported as NO_FILL; the loader passes on no
                        // detail.
                        GoogleInterstitialAdapter.this.listener.onLoadFailed( LoadError.NO_FILL );
                    }
                }
            } );
        }
        else
        {
            // Uses the argument directly; at this point the field holds the same listener.
            listener.onLoadFailed( LoadError.NO_FILL );
        }
    }
    
    /**
     * A positive per-request timeout wins, and 0 or a negative value falls back to the base class,
     * e.g. 5000 returns 5000 while 0 returns super.getTimeout(request).
     */
    public long getTimeout( @NonNull GoogleAdRequest request )
    {
        long timeout = request.getTimeout();
        
        if ( timeout > 0 )
        {
            return timeout;
        }
        
        return super.getTimeout( request );
    }
    
    @Override
    public void destroy()
    {
        // Null until a load with an Activity has run.
        if ( loader != null )
        {
            loader.destroy();
        }
    }
    
    @Override
    public void show()
    {
        if ( loader != null )
        {
            loader.show();
        }
    }
    
    public static class Factory implements InterstitialAdapterBase.Factory
    {
        
        private final Session adapterContext;
        private final LoaderFactory loaderFactory;
        
        public Factory( Session adapterContext,
                LoaderFactory loaderFactory )
        {
            this.adapterContext = adapterContext;
            this.loaderFactory = loaderFactory;
        }
        
        @Override
        public boolean supports( AdBase adRequest )
        {
            // Claims only GoogleAdRequest, which is what makes the casts in the adapter hold.
            return adRequest instanceof GoogleAdRequest;
        }
        
        @Override
        public InterstitialAdapterBase create()
        {
            return new GoogleInterstitialAdapter( adapterContext, loaderFactory );
        }
    }
}
