/*
 * Drives an OMID viewability session for one ad view through a small state machine. start lazily
 * creates the AdSession through the subclass's createSession, registers the view and flushes
 * obstructions queued before the session existed, then moves to STARTED. recordImpression and stop
 * move to IMPRESSED and STOPPED. transitionTo does nothing while Omid is inactive and rejects
 * out-of-order transitions. The ready flag tracks whether the session is live.
 */
package com.tappx.ads;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.tappx.Omid;
import com.iab.omid.library.tappx.adsession.AdEvents;
import com.iab.omid.library.tappx.adsession.AdSession;
import com.iab.omid.library.tappx.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.tappx.adsession.media.Position;
import com.iab.omid.library.tappx.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewabilitySession implements VerificationTracker
{
    
    /**
     * Object where all properties related to each unique media are handled
     */
    protected final MediaProperties mediaProperties;
    
    @NonNull
    private final View adView;
    
    /**
     * Used to record the cooresponding ad event/metrics but is not initialized until the
     * corresponding {@link AdSession} is initialized
     */
    protected AdEvents adEvents;
    
    
    private AdSession session;
    @NonNull
    private final List<Pair<View, ObstructionType>> pendingObstructions
            = new ArrayList<>();
    
    /**
     * Set once the impression event has been sent; checked before the state, so a repeated
     * recordImpression is ignored.
     */
    private boolean impressionLogged;
    
    /**
     * flags used to know when to start a session
     */
    protected boolean sessionStarted = false;
    /**
     * Set true when the session starts and false when it stops; isReady returns it.
     */
    protected boolean ready;
    
    /**
     * state used as guard to prevent bad loggic or steps
     */
    private State state = State.INITIALIZED;
    
    public ViewabilitySession( @NonNull MediaProperties mediaProperties,
            @NonNull View adView )
    {
        this.mediaProperties = mediaProperties;
        this.adView = adView;
    }
    
    @Override
    public boolean isReady()
    {
        return ready;
    }
    
    @Override
    public void start()
    {
        // initSession runs once per instance; later start calls go straight to the transition,
        // which is rejected unless the state is INITIALIZED.
        if ( !sessionStarted )
        {
            initSession();
        }
        // start always uses STARTED and never STARTED_VIDEO; the video path needs a direct
        // transitionTo(STARTED_VIDEO).
        transitionTo( State.STARTED );
    }
    
    @Override
    public void recordImpression()
    {
        transitionTo( State.IMPRESSED );
    }
    
    @Override
    public void addObstruction( View view,
            final ObstructionType purpose )
    {
        // Obstructions are always queued first; once a session exists the queue is flushed at
        // once, otherwise initSession flushes it.
        pendingObstructions.add( new Pair<>(
                view, purpose ) );
        if ( sessionStarted )
        {
            addPendingObstructions();
        }
    }
    
    @Override
    public void stop()
    {
        transitionTo( State.STOPPED );
    }
    
    /**
     * True when the current state equals any argument; with no arguments it returns false, while
     * isNotInState returns true.
     */
    public final boolean isInState( State... states )
    {
        for ( State currentState : states )
        {
            if ( currentState == state )
            {
                return true;
            }
        }
        return false;
    }
    
    public final boolean isNotInState( State... states )
    {
        for ( State currentState : states )
        {
            if ( currentState == state )
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The session must exist before AdEvents is created from it and before queued obstructions are
     * flushed, since addPendingObstructions uses it directly. sessionStarted is set first, so
     * later addObstruction calls flush immediately.
     */
    public void initSession()
    {
        sessionStarted = true;
        
        session = createSession();
        adEvents = AdEvents.createAdEvents( session );
        session.registerAdView( adView );
        addPendingObstructions();
    }
    
    public abstract AdSession createSession();
    
    public final void addPendingObstructions()
    {
        for ( Pair<View, ObstructionType> obstruction : pendingObstructions )
        {
            // Every obstruction gets the same single-space detail string.
            session.addFriendlyObstruction( obstruction.first,
                    toObstructionPurpose( obstruction.second ),
                    " " );
        }
        // Clearing after the loop means each queued view is added to a session only once.
        pendingObstructions.clear();
    }
    
    @NonNull
    public final FriendlyObstructionPurpose toObstructionPurpose( ObstructionType obstruction )
    {
        // Other ObstructionType values map to OTHER; a null argument throws NullPointerException
        // at the switch.
        switch ( obstruction )
        {
            case NOT_VISIBLE:
                return FriendlyObstructionPurpose.NOT_VISIBLE;
            case CLOSE_BUTTON:
                return FriendlyObstructionPurpose.CLOSE_AD;
            case VIDEO_CONTROLS:
                return FriendlyObstructionPurpose.VIDEO_CONTROLS;
            default:
                return FriendlyObstructionPurpose.OTHER;
        }
    }
    
    public void transitionTo( State newState )
    {
        // With OMID inactive, nothing is sent and the state is left unchanged.
        if(!Omid.isActive())
        {
            return;
        }

        switch ( newState )
        {
            case INITIALIZED:
                break;
            case STARTED:
                // Only the first start from INITIALIZED sends the loaded event; any later request
                // returns without changing state.
                if ( !isInState( State.INITIALIZED ) )
                {
                    return;
                }
                session.start();
                adEvents.loaded();
                setReady( true );
                break;
            case STARTED_VIDEO:
                if ( !isInState( State.INITIALIZED ) )
                {
                    return;
                }
                session.start();
                // Video loads are described as non-skippable, autoplaying, standalone media.
                VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
                        true,
                        Position.STANDALONE );
                adEvents.loaded( vastProperties );
                setReady( true );
                break;
            case IMPRESSED:
                if ( impressionLogged )
                {
                    return;
                }
                if ( !isInState( State.STARTED, State.STARTED_VIDEO ) )
                {
                    return;
                }
                adEvents.impressionOccurred();
                impressionLogged = true;
                break;
            case STOPPED:
                // Stopping is allowed from STARTED, STARTED_VIDEO or IMPRESSED. A stop before
                // start, or a second stop, is ignored, so session.finish runs only after
                // session.start.
                if ( !isNotInState( State.INITIALIZED, State.STOPPED ) )
                {
                    return;
                }
                session.finish();
                setReady( false );
                break;
        }
        // Reached only when the case did not return early, so a rejected transition keeps the old
        // state.
        state = newState;
    }
    
    public void setReady( boolean ready )
    {
        this.ready = ready;
    }
    
    /**
     * get possible state for the viewability of a observed view
     */
    public enum State
    {
        INITIALIZED,
        STARTED,
        STARTED_VIDEO,
        IMPRESSED,
        STOPPED,
    }
}
