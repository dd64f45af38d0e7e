/*
 * Three literal XML resource ids and remoteConfigDefaults, copied from
 * R.xml.remote_config_defaults.
 */
package com.tordato.countryradios;

public abstract class XmlRes {
    public static int xmlA = 2132213769;
    public static int xmlB = 2132213770;
    public static int xmlC = 2132213771;
    public static int remoteConfigDefaults = R.xml.remote_config_defaults;
}
