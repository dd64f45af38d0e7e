/*
 * Single literal raw resource id; its bytes are read through Resources.openRawResource.
 */
package com.tordato.countryradios;

public abstract class RawRes {
    public static int rawA = 2131820544;
}
