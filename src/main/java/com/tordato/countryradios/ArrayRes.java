/*
 * Array resource ids: arrayA and arrayB are literal numbers, while both animation fields take
 * R.raw ids, not array ids.
 */
package com.tordato.countryradios;

public abstract class ArrayRes {
    public static int arrayA = 2131952110;
    public static int arrayB = 2131952111;
    public static int defaultAnimation = R.raw.default_animation;
    public static int playingAnimation = R.raw.playing_animation;
}
