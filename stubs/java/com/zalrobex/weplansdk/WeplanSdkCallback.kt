// Stand-in for the Weplan SDK (not in the tree): the init listener.
package com.zalrobex.weplansdk

import com.zalrobex.weplansdk.init.WeplanSdkException

interface WeplanSdkCallback {
    fun onSdkError(ex: WeplanSdkException)
    fun onSdkInit()
}
