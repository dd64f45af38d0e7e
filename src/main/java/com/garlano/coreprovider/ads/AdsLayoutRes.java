/*
 * Holds the layout ids that AdsNativeBinding and AdsBannerBinding inflate.
 */
package com.garlano.coreprovider.ads;

public abstract class AdsLayoutRes {

    public static int nativeAdLayoutId = 2131558431;
    public static int bannerAdLayoutId = 2131558763;
}
