package de.pellatec.truth

/**
 * Explains the delay between two location requests.
 */
sealed class UpdateInterval(val kind: Int) {
    object Immediate : UpdateInterval(0)
    object Short : UpdateInterval(1)
    object Medium : UpdateInterval(2)
    object Extended : UpdateInterval(3)
}
