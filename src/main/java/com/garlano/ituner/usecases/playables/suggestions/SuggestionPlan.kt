package com.garlano.ituner.usecases.playables.suggestions

/**
 * The suggestions notification plan: the delay before it is scheduled (-1: none) and, per
 * position, the kinds of item to try in order.
 */
class SuggestionPlan(
    private val scheduleDelay: Int,
    private val slots: List<List<SuggestionSlot>>,
) {
    fun scheduleDelay(): Int = scheduleDelay

    fun slots(): List<List<SuggestionSlot>> = slots

    sealed class SuggestionSlot {
        object TopSlot : SuggestionSlot()
        object RecentSlot : SuggestionSlot()
        object FavoriteSlot : SuggestionSlot()
        object RecommendedSlot : SuggestionSlot()

        class RadioSlot(private val radioId: Long) : SuggestionSlot() {
            fun radioId(): Long = radioId
        }
    }
}
