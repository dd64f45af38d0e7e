/*
 * Static table of drawable resource ids in public, non-final int fields, so any code can reassign
 * them at runtime. The first seven are literal ints. The rest are copied, when the class
 * initializes, from named fields of R.
 */
package com.garlano.itunerlib;

public abstract class DrawableResources {
    public static int drawable_7f080252 = 2131231314;
    public static int drawable_7f080254 = 2131231316;
    public static int drawable_7f0802e6 = 2131231462;
    public static int drawable_7f08031b = 2131231515;
    public static int drawable_7f08031c = 2131231516;
    public static int drawable_7f080436 = 2131231798;
    public static int drawable_7f080440 = 2131231808;
    /**
     * ic_notification_small and notificationIcon below are set from the same source, so they
     * always start out holding one and the same id.
     */
    public static int defaultArtwork = R.drawable.ituner_default_artwork;
    public static int ic_notification_small = R.drawable.ituner_ic_notification;
    public static int notificationIcon = R.drawable.ituner_ic_notification;
    public static int iconRadioApp = R.drawable.ituner_icon_radio_app;
    public static int iconSolitaire = R.drawable.ituner_icon_solitaire;
    public static int iconWordSearch = R.drawable.ituner_icon_word_search;
    public static int pause = R.drawable.ituner_ic_pause;
    public static int play = R.drawable.ituner_ic_play;
}
