// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): block listener.
package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.AdIncidentInfo

fun interface AHListener {
    fun onAdBlocked(incidentInfo: AdIncidentInfo?)
}
