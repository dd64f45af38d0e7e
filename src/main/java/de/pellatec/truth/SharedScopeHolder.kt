package de.pellatec.truth

/**
 * Lazily initialized shared [ScopeHolder] instance.
 */
val holder: ScopeHolder by lazy {
    ScopeHolder()
}
