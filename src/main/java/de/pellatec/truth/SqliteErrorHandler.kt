/*
 * A handler for recoverResult that accepts SQLite errors after printing their stack trace and
 * rejects every other error.
 */
package de.pellatec.truth

object SqliteErrorHandler : (Throwable) -> Boolean {
    private fun handleSqliteError(e: Throwable): Boolean {
        val c = e.let { isSqliteError(it) }

        if (c) e.printStackTrace()
        return c
    }
    override fun invoke(e: Throwable) = handleSqliteError(e)
}
