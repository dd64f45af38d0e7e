/*
 * Holds a timestamp, a URL and an IP address as a value object that Gson maps to the keys
 * timestamp, url and ip. The Expose marks only take effect when Gson is set to skip fields without
 * them. Each field has a fluent setter that returns the same instance and a getter of the same
 * name. equals and hashCode both cover all three fields, so two instances with the same values
 * compare equal and hash alike.
 */
package com.obrazo.sdk.networking.beans.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoServingInfo {

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("ip")
    private String ip;

    @java.lang.SuppressWarnings("all")
    public VideoServingInfo() {
    }

    @java.lang.SuppressWarnings("all")
    public VideoServingInfo ip(final String ip) {
        this.ip = ip;
        return this;
    }

    @java.lang.SuppressWarnings("all")
    public long timestamp() {
        return this.timestamp;
    }

    @java.lang.SuppressWarnings("all")
    public VideoServingInfo url(final String url) {
        this.url = url;
        return this;
    }

    @java.lang.SuppressWarnings("all")
    public String ip() {
        return this.ip;
    }

    @java.lang.SuppressWarnings("all")
    public VideoServingInfo timestamp(final long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @java.lang.SuppressWarnings("all")
    public String url() {
        return this.url;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public boolean equals(final java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof VideoServingInfo)) return false;
        final VideoServingInfo other = (VideoServingInfo) o;
        // A subclass that overrides canEqual can refuse to equal a plain instance, which keeps
        // equals symmetric in both directions.
        if (!other.canEqual((java.lang.Object) this)) return false;
        if (this.timestamp() != other.timestamp()) return false;
        final java.lang.Object this$url = this.url();
        final java.lang.Object other$url = other.url();
        // Two null urls count as equal. A null on only one side makes the objects unequal.
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final java.lang.Object this$ip = this.ip();
        final java.lang.Object other$ip = other.ip();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        return true;
    }

    @java.lang.SuppressWarnings("all")
    public boolean canEqual(final java.lang.Object other) {
        return other instanceof VideoServingInfo;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $timestamp = this.timestamp();
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves. For example,
        // timestamp 1 gives 1, so result becomes 1*59+1 = 60.
        result = result * PRIME + (int) ($timestamp >>> 32 ^ $timestamp);
        final java.lang.Object $url = this.url();
        // A null field adds the fixed value 43 in place of a hash, so null fields still change the
        // result.
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final java.lang.Object $ip = this.ip();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        return result;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public java.lang.String toString() {
        return "VideoServingInfo(timestamp=" + this.timestamp() + ", url=" + this.url() + ", ip=" + this.ip() + ")";
    }
}
