package com.pelmelix.m2sdk.utils

internal fun String.appendWhereClause(column: String, comparison: String?): String {
    var result = this
    // A null or empty comparison, or an empty column, returns the receiver unchanged.
    if (comparison?.isNotEmpty() == true && column.isNotEmpty()) {
        if (result.isNotEmpty()) {
            result += " AND "
        }
        // "a = 1" plus ("b", "> 2") gives "a = 1 AND b > 2".
        result += "$column $comparison"
    }
    return result
}

// Runs the action on consecutive chunks of up to 900 elements and returns the number of chunks
internal suspend fun <T> List<T>.forEachChunkSuspend(action: suspend (List<T>) -> Unit): Int {
    val chunkCount = if (size == 0) 0 else (size / 900) + 1
    for (i in 1..chunkCount) {
        // Each chunk is a subList view of this list. For 1000 elements the chunks are 0–900 and
        // 900–1000.
        val chunk = subList((i-1) * 900, if (size >= 900 * i) 900 * i else size)
        action(chunk)
    }
    return chunkCount
}
