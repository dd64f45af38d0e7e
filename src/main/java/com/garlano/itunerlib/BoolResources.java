/*
 * Holds the int ids of two boolean resources in public static, non-final fields;
 * RoundedCornersRelative reads useRtlLayout through getResources().getBoolean.
 */
package com.garlano.itunerlib;

public abstract class BoolResources {
    public static int useRtlLayout = 2131034121;
    public static int useTabletLayout = 2131034122;
}
