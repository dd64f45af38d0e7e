// Stand-in for the HyBid (Verve) SDK (not served): video audio states.
package net.pubnative.lite.sdk.vpaid.enums;

public enum AudioState { ON, MUTED, DEFAULT }
