/*
 * Resolves VAST responses and follows wrapper ads that point to another VAST document over HTTP.
 * parseAdResponse parses the XML and reports parse failures and empty responses. It then tries
 * each supported ad through WrapperHandler, falling back to buildAd, which fetches the wrapped
 * document, parses it recursively and merges the wrapper's extensions, tracking events and
 * verification entries into the result. The error tracker list grows with each wrapper level, so a
 * failure deep in the chain reaches the error URLs of every enclosing wrapper. fetchDepth limits
 * the fetches at maxDepth.
 */
package com.tappx.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extended AdLoader to handle VAST wrappers
 */

public class WrapperLoader extends AdLoader3
{
    public final WrapperHandler wrapperHandler;
    /**
     * This class only increments it and never resets it, so the limit covers every fetch made by
     * this loader, not just one level.
     */
    public int fetchDepth;
    /**
     * A fetch is refused once fetchDepth reaches this value; with 5, the sixth fetch returns null.
     */
    public int maxDepth = 5;
    
    
    public WrapperLoader( Context context, ScreenInfo screenInfo,
            WrapperHandler wrapperHandler )
    {
        super( context, screenInfo );
        this.wrapperHandler = wrapperHandler;
    }
    
    /**
     * Attempts to parse a valid VAST xml into a response object
     * 
     * @param xml the raw xml response
     * @return the valid VAST response, null otherwise
     */
    @Nullable
    public AdResponse parseAdResponse( String xml, List<String> tracker )
    {
        VastParser parser = new VastParser();
        
        try
        {
            // Any exception from parsing, not only XML errors, is reported as XML_PARSING_ERROR to
            // the given trackers.
            parser.parse( xml );
        }
        catch ( Exception e )
        {
            Log2.error( "Parse failed", e );
            
            ErrorReporter.report( tracker, ErrorCode.XML_PARSING_ERROR, null,
                    null, context );
            return null;
        }
        
        List<VastAd> ads = parser.getAds();
        
        // When there are no ads and the parser recorded an error URL, that URL is reported and
        // null is returned.
        if ( handleEmptyResponse( ads, parser, context ) )
        {
            return null;
        }
        
        boolean emptyResponse = false;
        
        for( VastAd ad : ads )
        {
            // Ads of unsupported types are skipped without any report.
            if ( !isSupportedAdType( ad.getAdType() ) )
            {
                continue;
            }
            
            AdResponse currentResponse = null;
            
            final AdResponse response = wrapperHandler.createResponse(
                    tracker,
                    ad );
            
            // A handler response with no creatives is skipped but remembered; if no later ad
            // succeeds, one XML_PARSING_ERROR is reported after the loop.
            if ( response!= null && response.getCreatives().isEmpty())
            {
                emptyResponse = true;
                continue;
            }
            
            if ( response != null )
            {
                return response;
            }
            
            // The first ad that yields a response ends the loop; later ads are not examined.
            currentResponse = buildAd( tracker,
                    ad );
            
            if ( currentResponse != null )
            {
                return currentResponse;
            }
        }
        
        if ( emptyResponse )
        {
            ErrorReporter.report( tracker, ErrorCode.XML_PARSING_ERROR, null,
                    null, context );
        }
        
        return null;
    }
    
    /**
     * Returns null for an ad without wrapper info, on fetch failure, or when the wrapped document
     * yields nothing.
     */
    private AdResponse buildAd( List<String> tracker, VastAd vastAd )
    {
        final WrapperInfo wrapper = vastAd.getWrapper();
        
        if ( wrapper == null )
        {
            return null;
        }
        
        // A copy, so this wrapper's error URLs reach the nested fetch and parse without changing
        // the caller's list. If the caller passed one URL and two nested wrappers each add one,
        // the inner document sees three.
        final List<String> updateTracker
                = new ArrayList<>( tracker );
        updateTracker.addAll( wrapper.getErrorUrls() );
        
        final String xml = resolveUrl( wrapper,
                updateTracker );
        
        if ( xml == null )
        {
            return null;
        }
        
        // Recursion: the fetched XML may hold further wrappers, and each fetch counts against
        // maxDepth.
        final AdResponse response = parseAdResponse( xml,
                updateTracker );
        
        if ( response == null )
        {
            return null;
        }
    
        // The merging below runs on the way back out, so the innermost response gathers data from
        // every wrapper around it.
        response.addExtensions( wrapper.getExtensions() );
        
        final List<TrackingEvent> linearEvents = wrapper.getTrackingEvents();
        for ( TrackingEvent linearEvent : linearEvents )
        {
            addTrackingEvent( linearEvent, response );
        }
        
        applyWrapper(wrapper, response);
        
        final List<ViewabilityEntry> entries = wrapper.getVerificationEntries();
        
        // A single-slot response receives the entries split by orientation; with multiple slots,
        // only entries without an orientation are copied, to both slot 1 and slot 2.
        if ( !response.hasMultipleSlots() )
        {
            response.setOrientationEntries(
                    filterByOrientation( entries, Orientation.LANDSCAPE ),
                    filterByOrientation( entries, Orientation.PORTRAIT ) );
        }
        else
        {
            final AdSlot2 secondSlot = response.getSlot( 2 );
            final AdSlot2 firstSlot  = response.getSlot( 1 );
            // If either numbered slot is missing, no entries are copied.
            if ( secondSlot != null &&
                    firstSlot != null)
            {
                
                for(ViewabilityEntry entry : entries)
                {
                    if(!entry.hasOrientation())
                    {
                        secondSlot.addResourceUrl( entry.getResourceUrl() );
                        secondSlot.addParameters( entry.getParameters() );
    
                        firstSlot.addResourceUrl( entry.getResourceUrl() );
                        firstSlot.addParameters( entry.getParameters() );
                    }
                }
            }
        }
        
        // Verifications from the wrapped document take precedence; the wrapper's entries are used
        // only when it had none.
        if ( response.getVerifications().isEmpty() )
        {
            response.setVerifications(
                    buildVerifications( entries ) );
        }
        
        return response;
    }
    
    /**
     * Returns null when there is no ad tag URL, when the depth limit is reached, or when the fetch
     * throws. Only a thrown failure is reported, as WRAPPER_TIMEOUT, and only when there are
     * tracker URLs.
     */
    public final String resolveUrl( WrapperInfo wrapper,
            List<String> updateTracker )
    {
        final String url = wrapper.getAdTagUrl();
        
        if ( url != null )
        {
            try
            {
                return fetchXml( url );
            }
            catch ( Exception e )
            {
                Log2.error(
                        "Invalid redirect", e );
                if ( !updateTracker.isEmpty() )
                {
                    ErrorReporter.report(
                            updateTracker,
                            ErrorCode.WRAPPER_TIMEOUT,
                            null,
                            null,
                            context );
                }
            }
        }
        
        return null;
    }
    
    public void setMaxDepth( int maxDepth )
    {
        // A negative value is ignored and the old limit kept; 0 makes every fetch return null.
        if ( maxDepth < 0 )
        {
            return;
        }
        this.maxDepth = maxDepth;
    }
    
    public final boolean handleEmptyResponse(
            List<VastAd> ads, VastParser parser,
            @NonNull Context context )
    {
        // Empty ads without a parser error are not handled here; the loop in parseAdResponse then
        // finds nothing and returns null.
        if ( ads.isEmpty() && parser.getError() != null )
        {
            // A non-zero depth means this loader has already fetched a wrapper target, so
            // NO_AD_AFTER_WRAPPER is reported instead of UNDEFINED_ERROR.
            if ( fetchDepth > 0 )
            {
                ErrorReporter.report(
                        Collections.singletonList( parser.getError() ),
                        ErrorCode.NO_AD_AFTER_WRAPPER,
                        null,
                        null,
                        context );
            }
            else
            {
                ErrorReporter.report(
                        Collections.singletonList( parser.getError() ),
                        ErrorCode.UNDEFINED_ERROR,
                        null,
                        null,
                        context );
            }
            return true;
        }
        return false;
    }
    
    public final String fetchXml( String url ) throws IOException
    {
        // The check and the increment come before connecting, so a failed request still counts
        // toward the limit.
        if ( fetchDepth >= maxDepth )
        {
            return null;
        }
        
        fetchDepth++;
        
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        
        try
        {
            connection = HttpClient.openConnection( url );
            inputStream = new BufferedInputStream(
                    connection.getInputStream() );
            // The whole text is read before the finally block closes the stream and disconnects.
            return StreamReader.read(inputStream );
        }
        finally
        {
            if ( inputStream != null )
            {
                try
                {
                    // Close errors are swallowed so they cannot replace the result or the
                    // exception already in flight.
                    inputStream.close();
                }
                catch ( Exception ignored )
                {
                }
            }
            if ( connection != null )
            {
                connection.disconnect();
            }
        }
    }
}
