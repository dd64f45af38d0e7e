/*
 * Gives each network adapter a version string that is worked out on first use. The first read of
 * that version also checks the version against the registry's table of supported versions. It
 * records the SDK range and the adapter range it finds there. It sets the status to COMPLETE only
 * when the adapter version falls inside that range.
 */
package p.haeg.mediation

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap

abstract class NetworkAdapterBase {
    abstract val adapterVersion: String
    abstract val adSdk: AdSdk
    abstract val isSupported: Boolean
    var adapterVersionRange = ""
    /**
     * The status stays VERSION_MISMATCH unless loadVersions finds the current version inside the
     * range.
     */
    var adapterStatus: AdapterStatus = AdapterStatus.VERSION_MISMATCH
    var sdkVersionRange = ""
    /**
     * On first access it reads adapterVersion and runs loadVersions as a side effect; a failed
     * result gives "0.0.0".
     */
    private val versionLazy: Lazy<String> = lazy {
        AppUtils.runCatchingSafely { adapterVersion.also(::loadVersions) }
            .getOrNull() ?: "0.0.0"
    }

    open val isAvailable: Boolean
        get() = AdapterRegistry.isEnabled(this.adSdk) && isSupported

    fun getSafeVersion(): String {
        return versionLazy.value
    }

    fun loadVersions(currentAdapterVersion: String) {
        // With no table, both ranges stay empty and the status is left unchanged.
        val versions = AdapterRegistry.getSupportedVersionsArray(adSdk) ?: return

        val versionArray = GsonBuilder().create().fromJson(
            versions.toString(),
            ArrayList<LinkedTreeMap<String, String>>().javaClass
        )

        val zero = "0"
        // Sorts entries from lowest to highest ad_ver, and a missing ad_ver counts as "0".
        val latestVersions = versionArray.sortedWith { oldVersion, newVersion ->
            val oldAdVersion = oldVersion["ad_ver"] ?: zero
            val newAdVersion = newVersion["ad_ver"] ?: zero
            AppUtils.compareVersions(oldAdVersion, newAdVersion)
        }

        // first() and last() throw NoSuchElementException when the table is empty.
        sdkVersionRange =
            ("${latestVersions.first()["sdk_ver"]} - ${latestVersions.last()["sdk_ver"]}")

        // Keep only entries whose minimum SDK version is satisfied by SDK 2.23.0
        val validVersions =
            latestVersions.filter { v ->
                val minSdkVersion = v["sdk_ver"] ?: zero
                // For example, an entry with sdk_ver 2.20.1 is kept and one with 2.24.0 is
                // dropped.
                AppUtils.compareVersions(
                    "2.23.0",
                    minSdkVersion
                ) >= 0
            }

        // When no entry is left, adapterVersionRange and adapterStatus keep their earlier values.
        if (validVersions.isEmpty()) {
            return
        }

        // Filtering keeps the sorted order, so the first and last entries hold the lowest and
        // highest ad_ver.
        val currentMinVersion =
            validVersions.first().let { it["ad_ver"] }
        val currentMaxVersion =
            validVersions.last().let { it["ad_ver"] }

        this.adapterVersionRange = ("$currentMinVersion - $currentMaxVersion")

        // Both ends of the range are included: with a range of 1.0.0 - 1.4.0, version 1.4.0 gives
        // COMPLETE and 1.5.0 gives VERSION_MISMATCH.
        val isVersionInRangeMin =
            (AppUtils.compareVersions(currentAdapterVersion, currentMinVersion ?: zero) >= 0)

        val isVersionInRangeMax =
            (AppUtils.compareVersions(currentAdapterVersion, currentMaxVersion ?: zero) <= 0)

        val isVersionInRange = isVersionInRangeMin && isVersionInRangeMax

        this.adapterStatus =
            if (isVersionInRange) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
    }

}
