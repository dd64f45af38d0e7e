/*
 * Carries an immutable snapshot of the GDPR, US and GPP consent strings, with a numeric status and
 * a timestamp, and provides a lazily created singleton provider that builds that snapshot.
 * buildInfo reads the current settings from the consent repository's manager and maps the stored
 * answer and the gdprApplies flag to a status code. It keeps the timestamp only for an explicit
 * answer and fills each empty string from ConsentPreferences. The provider keeps the application
 * context, so getInstance may be called with any context.
 */
package com.tappx.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConsentInfo
{
    
    public final String gdprConsent;
    public final long timestamp;
    public final int status;
    public final String usConsent;
    public final String gppConsent;
    
    public ConsentInfo( @Nullable
            String gdprConsent, @Nullable
            String usConsent, @Nullable
            String gppConsent,
            int status, long timestamp )
    {
        this.gdprConsent = gdprConsent;
        this.usConsent = usConsent;
        this.gppConsent = gppConsent;
        this.status = status;
        this.timestamp = timestamp;
    }
    
    /**
     * Builds a {@link ConsentInfo} from the stored consent settings,
     * falling back to the values in {@link ConsentPreferences} when
     * they are not set
     */
    public static class ConsentInfoProvider
    {
        
        /**
         * volatile so that the double-checked locking in getInstance publishes a fully constructed
         * provider to other threads.
         */
        private static volatile ConsentInfoProvider instance;
        @NonNull
        private final ConsentPreferences consentDefaults;
        @NonNull
        private final Context appContext;
        
        public ConsentInfoProvider( @NonNull Context applicationContext )
        {
            this.appContext = applicationContext;
            consentDefaults = new ConsentPreferences( applicationContext );
            
        }
        
        /**
         * The unsynchronized null check avoids locking once the instance exists, and the second
         * check inside the lock stops two threads from both creating one. After the first call,
         * the context argument is ignored.
         */
        public static final ConsentInfoProvider getInstance(
                @NonNull Context context )
        {
            if ( instance == null )
            {
                synchronized ( ConsentInfoProvider.class )
                {
                    if ( instance == null )
                    {
                        instance = new ConsentInfoProvider( context.getApplicationContext() );
                    }
                }
            }
            return instance;
        }
        
        public ConsentInfo buildInfo()
        {
            ConsentRepository repository = ConsentRepository.getInstance( appContext );
            ConsentSettings settings = repository.getConsentManager()
                    .getSettings();
            
            int status = resolveStatus( settings );
            
            long timestamp = settings.getTimestamp();
            
            // The timestamp survives only for an explicit answer (0 denied, 1 granted); for the
            // negative codes from resolveStatus it is reset to 0.
            if ( status != 0 &&
                    status != 1 )
            {
                timestamp = 0;
            }
            
            // TextUtils.isEmpty is true for both null and "", so either counts as unset for all
            // three strings below.
            String gdprConsent = settings.getGdprConsent();
            
            // Fall back to the defaults when the value is not set
            if ( TextUtils.isEmpty( gdprConsent ) )
            {
                gdprConsent = consentDefaults.getTcString();
            }
            
            String usConsent = settings.getUsConsent();
            
            if ( TextUtils.isEmpty( usConsent ) )
            {
                usConsent = consentDefaults.getUsPrivacyString();
            }
            
            String gppConsent = settings.getGppConsent();
            
            if ( TextUtils.isEmpty( gppConsent ) )
            {
                gppConsent = consentDefaults.getGppString();
            }
            return new ConsentInfo( gdprConsent, usConsent,gppConsent, status, timestamp );
        }
        
        /**
         * Maps consent to a code: 0 when the answer is denied, 1 when granted, otherwise -1 when
         * GDPR is known not to apply, -2 when it is known to apply and -3 when unknown. The answer
         * always wins, e.g. DENIED_USER with gdprApplies FALSE still gives 0.
         */
        private int resolveStatus( @NonNull
                ConsentSettings settings )
        {
            Boolean gdprApplies = settings.getGdprApplies();
            
            ConsentAnswer answer = settings.getAnswer();
            
            if ( answer.isDenied() )
            {
                return 0;
            }
            
            if ( answer.isGranted() )
            {
                return 1;
            }
            
            // -2 stays the result when gdprApplies is TRUE, whichever source supplied it.
            int status = -2;
            if ( gdprApplies != null )
            {
                if ( Boolean.FALSE.equals( gdprApplies ) )
                {
                    status = -1;
                }
                else if ( !Boolean.TRUE.equals( gdprApplies ) )
                {
                    status = -3;
                }
    
                // A value stored in the settings takes precedence; the defaults are consulted only
                // when it is null.
                return status;
            }
            
            // If the settings don't define gdprApplies, the default value is used;
            // if that is not defined either, the status is unknown
            gdprApplies = consentDefaults.getGdprApplies();
            
            // Same mapping for the default: null gives -3, FALSE gives -1 and TRUE keeps -2.
            if ( gdprApplies == null )
            {
                status = -3;
            }
            else if ( !Boolean.TRUE.equals( gdprApplies ) )
            {
                status = -1;
            }
            
            return status;
        }
    }
    
}
