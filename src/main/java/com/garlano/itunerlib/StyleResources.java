/*
 * Holds two style resource ids as literal values in public static, non-final int fields.
 */
package com.garlano.itunerlib;

public abstract class StyleResources {
    public static int style_7f170001 = 2132213761;
    public static int style_7f170009 = 2132213769;
}
