/*
 * Static table of layout resource ids: seven literal ints and two values copied from named layout
 * fields when the class initializes.
 */
package com.garlano.itunerlib;

public abstract class LayoutResources {
    public static int layout_7f0d001c = 2131558428;
    public static int layout_7f0d0065 = 2131558501;
    public static int layout_7f0d007b = 2131558523;
    public static int layout_7f0d007d = 2131558525;
    public static int layout_7f0d007e = 2131558526;
    public static int layout_7f0d0129 = 2131558697;
    public static int layout_7f0d016c = 2131558764;
    /**
     * These two come from named layout fields of R, not from numbers written here. Like every
     * field in this class, they are not final and can be reassigned.
     */
    public static int nativeAdLayout = R.layout.ituner_native_ad;
    public static int controlsLayout = R.layout.ituner_controls;
}
