/*
 * Adapts a Google-mediated rewarded ad to the SDK's rewarded adapter contract, in a load phase and
 * a show phase. load keeps the LoadCallback and the request and starts a loader from
 * LoaderFactory. The shared listener field forwards load results to that callback and playback
 * events to the inherited eventListener, which is set only when show is called. destroy releases
 * the loader and drops both callbacks, so later loader events are ignored. The nested Factory
 * claims only GoogleAdRequest instances.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tappx.internal.sdk.android.mediation.google.GoogleRewardedLoader;

public class GoogleRewardedAdapter extends RewardedAdapterBase
{
    
    private final LoaderFactory loaderFactory;
    @Nullable
    private GoogleRewardedLoader loader;
    @Nullable
    private LoadCallback callback;
    @Nullable
    private GoogleAdRequest request;
    
    public GoogleRewardedAdapter( Session adapterContext,
            LoaderFactory loaderFactory )
    {
        super( adapterContext );
        this.loaderFactory = loaderFactory;
    }
    
    @Override
    public void load( @NonNull Context context,
            @NonNull LoadCallback
                    callback,
            @NonNull AdBase adRequest )
    {
        // The cast relies on the Factory having matched a GoogleAdRequest.
        load( context, callback, ((GoogleAdRequest) adRequest) );
    }
    
    public void load( @NonNull Context context, @NonNull
            LoadCallback callback, @NonNull
            GoogleAdRequest request )
    {
        this.callback = callback;
        // Unlike the interstitial adapter, a non-Activity context is reported as DEVELOPER_ERROR,
        // with this adapter passed along.
        if ( !(context instanceof Activity) )
        {
            callback.onLoadFailed( this, LoadError.DEVELOPER_ERROR );
            return;
        }
        String adunit = request.getAdUnitId();
        
        this.request = request;
        
        loader = loaderFactory.createRewardedLoader();
        // The same listener object serves every load, so each event is routed by the fields it
        // reads when it fires.
        loader.load( (Activity) context, adunit, listener );
    }
    
    /**
     * Playback events go to eventListener and load results go to callback. Each is null-checked,
     * since eventListener is null before show, callback is null before load, and both are null
     * after destroy.
     */
    private GoogleRewardedLoader.Listener listener = new GoogleRewardedLoader.Listener()
    {
        @Override
        public void onRewardedVideoCompleted(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( eventListener != null )
            {
                eventListener.onCompleted( GoogleRewardedAdapter.this );
            }
        }
        
        @Override
        public void onRewardedVideoPlaybackFailed(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( eventListener != null )
            {
                eventListener.onPlaybackFailed( GoogleRewardedAdapter.this );
            }
        }
        
        @Override
        public void onRewardedVideoClosed(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( eventListener != null )
            {
                eventListener.onClosed( GoogleRewardedAdapter.this );
            }
        }
        
        @Override
        public void onRewardedVideoStart(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( eventListener != null )
            {
                eventListener.onStarted( GoogleRewardedAdapter.this );
            }
        }
        
        @Override
        public void onRewardedVideoClicked(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( eventListener != null )
            {
                eventListener.onClicked( GoogleRewardedAdapter.this );
            }
        }
        
        @Override
        public void onRewardedLoadFailed(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( callback != null )
            {
                callback.onLoadFailed( GoogleRewardedAdapter.this, LoadError.NO_FILL );
            }
        }
        
        @Override
        public void onRewardedLoaded(
                @NonNull
                        GoogleRewardedLoader loader )
        {
            if ( callback != null )
            {
                callback.onLoaded( GoogleRewardedAdapter.this );
            }
            // request was set in load before the loader was created, so it is present here; the
            // callback runs before metrics are recorded, the reverse of the interstitial order.
            getMetrics().recordLoad( request.getLoadInfo() );
        }
    };
    
    @Override
    public void show( @NonNull EventListener eventListener, @NonNull
            ShowOptions options )
    {
        // The event listener is bound only at show time, so playback events arriving before show
        // are dropped.
        this.eventListener = eventListener;
        
        if ( loader != null )
        {
            loader.show();
        }
    }
    
    @Override
    public void destroy()
    {
        if ( loader != null )
        {
            loader.destroy();
        }
        // Clearing both callbacks turns any late loader event into a no-op.
        eventListener = null;
        callback = null;
    }
    
    public static class Factory implements RewardedAdapterBase.Factory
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
            // Claims only GoogleAdRequest, which is what makes the cast in load hold.
            return adRequest instanceof GoogleAdRequest;
        }
        
        @Override
        public RewardedAdapterBase create()
        {
            return new GoogleRewardedAdapter( adapterContext, loaderFactory );
        }
    }
    
}
