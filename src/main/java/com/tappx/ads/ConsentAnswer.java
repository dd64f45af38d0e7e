/*
 * Lists the outcomes of consent resolution and sorts them: the two denied values answer true to
 * isDenied, the two granted values answer true to isGranted, and MISSING_ANSWER answers false to
 * both.
 */
package com.tappx.ads;

/**
 * Possible results of the consent resolution
 */
public enum ConsentAnswer
{
    GRANTED_DEVELOPER,
    DENIED_DEVELOPER,
    GRANTED_USER,
    DENIED_USER,
    /**
     * Neither granted nor denied, so callers must treat it as a separate third case.
     */
    MISSING_ANSWER;
    
    public boolean isDenied()
    {
        switch ( this )
        {
            case DENIED_DEVELOPER:
            case DENIED_USER:
                return true;
            default:
                return false;
        }
    }
    
    public boolean isGranted()
    {
        switch ( this )
        {
            case GRANTED_DEVELOPER:
            case GRANTED_USER:
                return true;
            default:
                return false;
        }
        
    }
}
