package p.haeg.mediation

import com.mibefen.sdk.engine.AdBlockReason

internal object BlockReasonChecker {

    // True only when the single block reason is a forced close.
    fun isForceCloseOnly(blockReasons: Array<AdBlockReason>?): Boolean {
        // Null or empty arrays give false, as does force-close listed together with any other
        // reason.
        return blockReasons != null &&
                (blockReasons.size == 1 && blockReasons[0] == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD)
    }
}
