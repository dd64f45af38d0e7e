/*
 * Lists three statuses, each holding a symbol string for display.
 */
package p.haeg.mediation

enum class StatusIcon(val symbol: String) {
    CHECKBOX("\u2705\ufe0f"),
    WARNING("\u26a0\ufe0f"),
    ERROR("\u274c\ufe0f")
}
