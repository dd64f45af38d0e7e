/*
 * Lets a failed Result through only when a handler accepts its exception; the SQLite variant
 * accepts SQLiteException or messages naming that package.
 */
package de.pellatec.truth

import android.database.sqlite.SQLiteException

fun <T> Result<T>.recoverSqlite() = recoverResult(SqliteErrorHandler)

// Rethrows the failure unless the handler accepts it.
fun <T> Result<T>.recoverResult(handler: (Throwable) -> Boolean) = exceptionOrNull()?.let {
    if (isFailure && !handler(it)) throw it
    this
} ?: this

fun isSqliteError(e: Throwable) =
    e is SQLiteException || e.message?.contains("android.database.sqlite") == true
