// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): ad SDK ids.
package com.mibefen.sdk.engine

enum class AdSdk(val id: Int, val displayName: String) {
    NONE(0, "None"), ADMOB(1, "AdMob"), GAM(2, "GAM"), MAX(3, "MAX"), APPLOVIN(4, "AppLovin"),
    IRONSOURCE(5, "ironSource"), UNITY(6, "Unity"), VUNGLE(7, "Vungle"), PANGLE(8, "Pangle"),
    MINTEGRAL(9, "Mintegral"), INMOBI(10, "InMobi"), FYBER(11, "Fyber"), AMAZON(12, "Amazon"), FACEBOOK(13, "Facebook");

    val lowerCaseName: String get() = name.lowercase()

    companion object {
        @JvmStatic
        fun valueFrom(id: Int): AdSdk = entries.firstOrNull { it.id == id } ?: NONE
    }
}
