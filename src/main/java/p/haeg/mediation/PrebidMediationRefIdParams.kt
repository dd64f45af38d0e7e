/*
 * Ad object types for a Prebid mediation's WebView, dialog and ExoPlayer; each one is UNCACHEABLE
 * unless given.
 */
package p.haeg.mediation

data class PrebidMediationRefIdParams(
    val webView: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialog: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayer: AdObjectType = AdObjectType.UNCACHEABLE,
)
