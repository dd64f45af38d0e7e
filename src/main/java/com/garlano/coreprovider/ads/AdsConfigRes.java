/*
 * Holds one non-final static int resource id, reassignable at runtime.
 */
package com.garlano.coreprovider.ads;

public abstract class AdsConfigRes {

    public static int resourceId = 2131099870;
}
