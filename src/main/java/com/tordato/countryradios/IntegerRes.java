/*
 * Integer resource ids: integerA to integerF are six consecutive literal numbers, and the four
 * snake_case fields copy R.integer ids. Each holds an id, not the configured number, which
 * Resources.getInteger returns.
 */
package com.tordato.countryradios;

public abstract class IntegerRes {
    public static int integerA = 2131427412;
    public static int integerB = 2131427413;
    public static int integerC = 2131427414;
    public static int integerD = 2131427415;
    public static int integerE = 2131427416;
    public static int integerF = 2131427417;
    public static int grid_columns = R.integer.grid_columns;
    public static int item_ratio = R.integer.item_ratio;
    public static int native_ad_interval = R.integer.native_ad_interval;
    public static int native_ad_ratio = R.integer.native_ad_ratio;
}
