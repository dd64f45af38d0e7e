/*
 * Color resource ids: colorA to colorF are literal numbers, while the snackbar and tooltip fields
 * copy R.color ids when the class initializes. Each value is only an id; the color itself must be
 * resolved through a Context or Resources.
 */
package com.tordato.countryradios;

public abstract class ColorRes {
    public static int colorA = 2131100685;
    public static int colorB = 2131100686;
    public static int colorC = 2131100688;
    public static int colorD = 2131100689;
    public static int colorE = 2131100690;
    public static int colorF = 2131100692;
    public static int snackbarBackground = R.color.snackbar_background;
    public static int tooltipBackground = R.color.tooltip_background;
    public static int tooltipOverlay = R.color.tooltip_overlay;
    public static int tooltipOverlayPadding = R.color.tooltip_overlay_padding;
    public static int tooltipText = R.color.tooltip_text;
}
