package p.haeg.mediation

/**
 * Keeps the impression check flag and passes impressions on to [AbnormalAdChecker].
 */
class ImpressionTracker : TrackerBase() {

    companion object {

        /** Whether impression checks are enabled. */
        var isEnabled: Boolean = false

        @JvmField
        val cache = mutableMapOf<Any, MutableMap<Any, Any>>()
    }

    /**
     * Passes the impression with the given [impressionId] to a new [AbnormalAdChecker].
     *
     * @param impressionId The identifier of the impression to check.
     */
    fun notifyImpression(impressionId: String) {
        // A new checker is built for every impression, so no state is kept here between calls.
        val abnormalAdChecker = AbnormalAdChecker(null)
        abnormalAdChecker.checkPendingAd(impressionId)
    }
}
