// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): debug settings.
package com.mibefen.sdk.configuration

class AHSdkDebug(val isDebug: Boolean) {
    var isBlockAll: Boolean = false
        private set

    fun withBlockAll(blockAll: Boolean): AHSdkDebug = apply { isBlockAll = blockAll }
}
