// Stand-in for the Weplan SDK (not in the tree): the init error.
package com.zalrobex.weplansdk.init

class WeplanSdkException(message: String) : Exception(message)
