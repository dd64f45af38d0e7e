// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): ad formats.
package com.mibefen.sdk.engine.adformat

enum class AdFormat(val id: Int) {
    BANNER(0), INTERSTITIAL(1), REWARDED(2), NATIVE(3), REWARDED_INTERSTITIAL(4), SPLASH_SCREEN(5);

    fun isFullScreenFormat(): Boolean = this != BANNER && this != NATIVE
}
