package com.garlano.itunerlib;

/**
 * Drawable resource ids for Resources lookups. The names are kept as they stand.
 */
public abstract class DrawableResources {
    public static int drawable_7f080252 = 2131231314;
    public static int drawable_7f080254 = 2131231316;
    public static int drawable_7f0802e6 = 2131231462;
    public static int drawable_7f08031b = 2131231515;
    public static int drawable_7f08031c = 2131231516;
    public static int drawable_7f080436 = 2131231798;
    public static int drawable_7f080440 = 2131231808;
}
