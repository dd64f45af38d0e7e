// Stand-in for Google Mobile Ads (play-services-ads, not served): a version triple.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    private final int major, minor, micro;
    public VersionInfo(int major, int minor, int micro) { this.major = major; this.minor = minor; this.micro = micro; }
    public int getMajorVersion() { return major; }
    public int getMinorVersion() { return minor; }
    public int getMicroVersion() { return micro; }
}
