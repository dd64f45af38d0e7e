/*
 * Keeps a process-wide registry of the ad network adapters found at runtime, keyed by AdSdk, plus
 * two JSON configs: one for supported versions and one for enabled networks. configure resets the
 * state, stores both configs, registers each available adapter and calls getSafeVersion on it, and
 * may then print a debug table. The lookup methods read this state afterwards. Setting a listener
 * immediately reports adapters whose status is VERSION_MISMATCH. Only configure is synchronized.
 */
package p.haeg.mediation

import com.mibefen.sdk.adapter.AdapterMismatchListener
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

object AdapterRegistry {

    private var mismatchListener: AdapterMismatchListener? = null

    private var supportedVersionConfig: JSONObject? = null
    private var enabledNetworksConfig: JSONObject? = null

    /**
     * Because reset clears the listener, a listener set before configure must be set again to hear
     * about mismatches. The result is true in every path.
     */
    @Synchronized
    fun configure(
        supportedAdNetworkVersionConfig: JSONObject?,
        enabledAdNetworksConfig: JSONObject?,
        needToPrint: Boolean
    ): Boolean {
        reset()
        this.supportedVersionConfig = supportedAdNetworkVersionConfig
        this.enabledNetworksConfig = enabledAdNetworksConfig
        registerAdapters()
        logAdapterVersions()

        // The table prints only when the caller asks for it, debug mode is on, and direct
        // mediation is not integrated.
        if (needToPrint && isDebugMode() && !isDirectMediationIntegrated()) {
            AdNetworksDebugger.printNetworksTable(adapters)
        }
        return true
    }

    /**
     * Keyed by the lowercase SDK name. Returns null when the config or the key is missing.
     */
    fun getSupportedVersionsArray(adSdk: AdSdk): JSONArray? =
        supportedVersionConfig?.optJSONArray(adSdk.getLowerCaseName())

    /**
     * A missing config, a missing key, or a value optBoolean cannot read as true all count as
     * disabled.
     */
    fun isEnabled(adSdk: AdSdk): Boolean =
        enabledNetworksConfig?.optBoolean(adSdk.getLowerCaseName(), false) ?: false

    /**
     * Does nothing without a listener. Otherwise it passes one entry per mismatched adapter, keyed
     * by AdSdk, or an empty map when none mismatch.
     */
    fun notifyVersionMismatches() {
        mismatchListener?.let { listener ->
            listener.onAdapterMismatchDone(
                adapters.filter {
                    it.value.adapterStatus == AdapterStatus.VERSION_MISMATCH
                }.mapValues {
                    AdapterVersionInfo(
                        adSdk = it.key,
                        adapterVersion = it.value.getSafeVersion(),
                        integratedMibeFenVersion = "2.23.0",
                        mibeFenVersionRange = it.value.sdkVersionRange
                    )
                }
            )
        }
    }

    /**
     * TreeMap keeps adapters in AdSdk's natural order, so iteration and the debug table follow
     * that order. A later adapter with the same adSdk replaces an earlier one.
     */
    val adapters: TreeMap<AdSdk, NetworkAdapterBase> = TreeMap()

    /**
     * Adapters whose isAvailable is false are dropped before insertion, and each insert is guarded
     * on its own. The map is not cleared here; configure calls reset beforehand.
     */
    fun registerAdapters() {
        listOf(
            AdColonySdkInfo(),
            AdMobAdapter2(),
            AdapterK2(),
            ApsAdNetwork(),
            AppLovinAdNetwork(),
            AppodealAdNetwork(),
            AdapterT4(),
            AdapterM5(),
            AdapterK6(),
            FyberAdapterInfo(),
            AdapterFb(),
            AdapterFc(),
            AdapterVc(),
            AdapterUd(),
            AdapterIf(),
            AdapterLg(),
            AdapterSg2(),
            AdapterRh(),
            AdapterGi(),
            AdapterPj(),
            AdapterYj(),
            AdapterQl(),
            AdapterXo(),
            VungleAdapter(),
            XMediatorAdapter(),
            AdapterKr(),
        ).filter { it.isAvailable() }.forEach {
            runCatchingSafely {
                adapters[it.adSdk] = it
            }
        }
    }

    /**
     * Each adapter's call is guarded separately, so one failing adapter does not stop the loop.
     */
    fun logAdapterVersions() {
        runCatchingSafely {
            for ((_, adNetworkInfoBase) in adapters) {
                runCatchingSafely {
                    adNetworkInfoBase.getSafeVersion()
                }
            }
        }
    }

    /**
     * An unregistered SDK reports "0.0.0", the same fallback getVersionFromField uses.
     */
    fun getAdapterVersion(adSdk: AdSdk): String {
        return adapters[adSdk]?.getSafeVersion() ?: "0.0.0"
    }

    fun getVersionFromField(
        clazz: Class<*>,
        fieldNameOfVersion: String
    ): String {
        return AdResultFactory.readVersion(clazz, fieldNameOfVersion) ?: "0.0.0"
    }

    /**
     * Null when no adapter is registered for the SDK.
     */
    fun getAdapterStatus(adSdk: AdSdk): AdapterStatus? =
        adapters[adSdk]?.adapterStatus

    /**
     * Replaces any earlier listener and reports current mismatches at once, so setting it after
     * configure still delivers them.
     */
    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        mismatchListener = adapterMismatchListener
        notifyVersionMismatches()
    }

    fun isDebugMode(): Boolean {
        return AdCore.sdkConfiguration()?.c()?.isDebug == true
    }

    fun isDirectMediationIntegrated(): Boolean {
        return MibeFen.useAsDirectMediation()?.isMediationIntegrated ?: false
    }

    /**
     * enabledNetworksConfig is left untouched here; configure overwrites it right after calling
     * reset.
     */
    fun reset() {
        mismatchListener = null
        supportedVersionConfig = null
        adapters.clear()
    }
}
