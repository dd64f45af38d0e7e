/*
 * Drawable resource ids kept as static ints on an abstract class, so they are read as
 * DrawableRes.field and the class cannot be instantiated directly. Literal numbers and ids copied
 * from the generated R class sit side by side. Callers get only ids, and the image is loaded
 * through Resources or a view setter.
 */
package com.tordato.countryradios;

public abstract class DrawableRes {
    /**
     * drawableA through drawableY are 25 literal ids in ascending numeric order, with no
     * drawableZ; being written out, they stay as they are when R is regenerated.
     */
    public static int drawableA = 2131231201;
    public static int drawableB = 2131231202;
    public static int drawableC = 2131231203;
    public static int drawableD = 2131231213;
    public static int drawableE = 2131231462;
    public static int drawableF = 2131231474;
    public static int drawableG = 2131231477;
    public static int drawableH = 2131231479;
    public static int drawableI = 2131231483;
    public static int drawableJ = 2131231485;
    public static int drawableK = 2131231489;
    public static int drawableL = 2131231490;
    public static int drawableM = 2131231491;
    public static int drawableN = 2131231492;
    public static int drawableO = 2131231493;
    public static int drawableP = 2131231494;
    public static int drawableQ = 2131231498;
    public static int drawableR = 2131231500;
    public static int drawableS = 2131231502;
    public static int drawableT = 2131231807;
    public static int drawableU = 2131231808;
    public static int drawableV = 2131231809;
    public static int drawableW = 2131231815;
    public static int drawableX = 2131231816;
    public static int drawableY = 2131231840;
    /**
     * From here each field copies an R.drawable id at class initialization; the Off/On and
     * Active/Idle pairs name separate resources, so each state has its own id, and
     * ic_radio_placeholder keeps the resource's snake_case name.
     */
    public static int dialogBackground = R.drawable.dialog_background;
    public static int favoriteOff = R.drawable.favorite_off;
    public static int favoriteOn = R.drawable.favorite_on;
    public static int ic_radio_placeholder = R.drawable.ic_radio_placeholder;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int placeholder = R.drawable.placeholder;
    public static int playIconActive = R.drawable.play_icon_active;
    public static int playIconIdle = R.drawable.play_icon_idle;
    public static int playablePlaceholder = R.drawable.playable_placeholder;
    public static int proIconOff = R.drawable.pro_icon_off;
    public static int proIconOn = R.drawable.pro_icon_on;
    public static int sleepTimerOff = R.drawable.sleep_timer_off;
    public static int sleepTimerOn = R.drawable.sleep_timer_on;
    public static int toolbarNavigationIcon = R.drawable.toolbar_navigation_icon;
}
