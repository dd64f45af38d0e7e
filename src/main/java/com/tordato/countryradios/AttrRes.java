/*
 * Five attribute resource ids written as literal numbers; none is copied from the generated R
 * class.
 */
package com.tordato.countryradios;

public abstract class AttrRes {
    public static int attrA = 2130771980;
    public static int attrB = 2130771981;
    public static int attrC = 2130772018;
    public static int attrD = 2130772047;
    public static int attrE = 2130772050;
}
