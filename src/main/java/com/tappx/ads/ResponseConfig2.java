/*
 * Holds a serializable ad response configuration: format, layout, duration, optional close delay,
 * impression and error URL lists, a URL template, and the callback that turns the template plus a
 * click into a URL. reportError sends an error code to the error URLs through ErrorReporter.
 * openResolvedUrl builds a URL from the template and opens it with the UrlOpener. The opener is
 * transient, so after deserialization it is null until getUrlOpener recreates a default one.
 */
package com.tappx.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * @hide
 */
public class ResponseConfig2 implements Serializable
{
    public final int format;
    public final int layout;
    public final int duration;
    @Nullable
    public final Integer closeDelay;
    public final WebViewCallback urlBuilder;
    
    @NonNull
    public final List<String> impressionUrls;
    @NonNull
    public final String template;
    
    @Nullable
    public final List<String> errorUrls;
    
    /**
     * transient, so it is excluded from serialization; read it through getUrlOpener, which refills
     * it.
     */
    @Nullable
    public transient UrlOpener urlOpener;
    
    public ResponseConfig2(int format, int layout, Integer duration,
            @Nullable
            Integer closeDelay,
            WebViewCallback urlBuilder,
            @NonNull
            List<String> impressionUrls,
            @NonNull
            String template,
            @Nullable
            List<String> errorUrls )
    {
        // Convenience constructor that supplies a default UrlOpener.
        this( format, layout, duration, closeDelay, urlBuilder, impressionUrls,
                template, errorUrls, new UrlOpener() );
    }
    
    public ResponseConfig2(int format, int layout, Integer duration,
            @Nullable
            Integer closeDelay,
            WebViewCallback urlBuilder,
            @NonNull
            List<String> impressionUrls,
            @NonNull
            String template,
            @Nullable
            List<String> errorUrls, UrlOpener urlOpener )
    {
        this.format = format;
        this.layout = layout;
        // A null duration is stored as 0, so the int field never has to unbox null.
        this.duration = duration == null ? 0 : duration;
        this.closeDelay = closeDelay;
        this.urlBuilder = urlBuilder;
        this.impressionUrls = impressionUrls;
        this.template = template;
        this.errorUrls = errorUrls;
        this.urlOpener = urlOpener;
    }
    
    @NonNull
    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }
    
    public void reportError( @NonNull
            Context context, int errorCode,
            @Nullable
            String message )
    {
        // errorUrls may be null and is passed on unchanged.
        ErrorReporter.report( errorUrls, null, errorCode,
                message, context );
    }
    
    public void openResolvedUrl( @NonNull
            Context context,
            @Nullable
            String click )
    {
        // A null or empty result from the builder means there is nothing to open, and the method
        // returns quietly.
        String resolvedUrl = urlBuilder.buildUrl( template, click );
        
        if ( TextUtils.isEmpty( resolvedUrl ) )
        {
            return;
        }
        
        getUrlOpener().open( context, resolvedUrl );
    }
    
    @Nullable
    public Integer getCloseDelay()
    {
        return closeDelay;
    }
    
    public int getLayout()
    {
        return layout;
    }
    
    @NonNull
    public final UrlOpener getUrlOpener()
    {
        // Null after deserialization because the field is transient; a fresh default opener is
        // created on first use.
        if ( urlOpener == null )
        {
            urlOpener = new UrlOpener();
        }
        return urlOpener;
    }
    
    public int getDuration()
    {
        return duration;
    }
    
    public WebViewCallback getUrlBuilder()
    {
        return urlBuilder;
    }
    
    public int getFormat()
    {
        return format;
    }
}
