/*
 * Holds four non-final static int ids for ad text strings, each reassignable.
 */
package com.garlano.coreprovider.ads;

public abstract class AdsStringRes {

    public static int adLabelId = 2132018169;
    public static int adDescriptionId = 2132018186;
    public static int adTitleId = 2132018187;
    public static int adCtaId = 2132018199;
}
