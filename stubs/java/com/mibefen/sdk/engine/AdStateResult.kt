// Stand-in for the MibeFen ad-quality SDK (engine not in the tree, not served): verdict on an ad.
package com.mibefen.sdk.engine

enum class AdStateResult { UNKNOWN, VERIFIED, BLOCKED }

enum class AdBlockReason(val id: Int) { BLOCK_ALL_DEBUG(0) }

class AdResult(val adStateResult: AdStateResult, val blockReasons: Array<AdBlockReason>?)

class AdIncidentInfo(val unitId: String?, val blockReasons: Array<AdBlockReason>?)

class InitializationFailureReason(val readableHumanReason: String)
