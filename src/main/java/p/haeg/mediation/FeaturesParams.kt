/*
 * Holds the objects a feature needs for one ad: event bus, scope, SDKs, ad format, ad unit and an
 * optional player muter.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.CoroutineScope

internal data class FeaturesParams(
    var eventBus: EventBus2?,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: AudioTrackCallback? = null
) {
    /**
     * Releases and drops the muter and drops the bus; coroutineScope is left untouched.
     */
    fun dispose() {
        playerMuter?.release()
        playerMuter = null
        eventBus = null
    }
}
