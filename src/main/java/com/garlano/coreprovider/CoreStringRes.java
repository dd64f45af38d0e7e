/*
 * Holds two non-final static int ids that other code can read or reassign at runtime.
 */
package com.garlano.coreprovider;

import com.tordato.countryradios.R;

public abstract class CoreStringRes {

    public static int resourceId = 2132017787;
    public static int googleCastReceiverAppId = R.string.google_cast_receiver_app_id;
}
