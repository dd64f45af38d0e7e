/*
 * Four literal mipmap ids, plus toolbarMenu, which holds an R.menu id rather than a mipmap id.
 */
package com.tordato.countryradios;

public abstract class MipmapRes {
    public static int mipmapA = 2131689473;
    public static int mipmapB = 2131689474;
    public static int mipmapC = 2131689475;
    public static int mipmapD = 2131689478;
    public static int toolbarMenu = R.menu.toolbar_menu;
}
