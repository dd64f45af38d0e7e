/*
 * Two boolean resource ids as literals; the boolean itself comes from Resources.getBoolean.
 */
package com.tordato.countryradios;

public abstract class BoolRes {
    public static int boolA = 2131034116;
    public static int boolB = 2131034117;
}
