/*
 * Style ids: styleA to styleC are literals and the rest copy R.style; AlarmPermissionsDialog keeps
 * the style's capitalized name, while buyPremiumDialogTheme and dialogTheme start lowercase.
 */
package com.tordato.countryradios;

public abstract class StyleRes {
    public static int styleA = 2132083024;
    public static int styleB = 2132083029;
    public static int styleC = 2132083147;
    public static int AlarmPermissionsDialog = R.style.AlarmPermissionsDialog;
    public static int buyPremiumDialogTheme = R.style.BuyPremiumDialogTheme;
    public static int dialogTheme = R.style.DialogTheme;
}
