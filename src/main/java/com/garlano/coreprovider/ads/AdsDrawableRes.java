/*
 * Holds a single non-final static int id named for a drawable icon.
 */
package com.garlano.coreprovider.ads;

public abstract class AdsDrawableRes {

    public static int iconDrawableId = 2131231519;
}
