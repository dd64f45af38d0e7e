package com.tappx.ads;

/**
 * Possible behaviours for the end card; the enum carries no data.
 */
public enum EndCardAction
{
    SHOW_ENDCARD,
    SHOW_ENDCARD_OR_LAST_FRAME,
    SHOW_STORE,
    CLOSE_AD,
    PERFORM_CLICK_AND_CLOSE
}
