/*
 * Reports free and total bytes for a filesystem path through StatFs. DeviceSdkChecker decides
 * whether the long-valued block getters or the deprecated int ones are used. getDataDirectoryStat
 * runs either getter, or any other function, on the device data directory and turns a zero result
 * or a failure into null.
 */
package com.cyleren

import android.os.Environment
import android.os.StatFs
import java.io.File

class StorageStats(val deviceSdk: DeviceSdkChecker, val memoryRounding: MemoryRounding) {

    fun getAvailableBytes(path: String): Long {
        var availableBytes = 0L
        val file = File(path)
        // A path that is not a directory, including one that does not exist, reports 0 without
        // constructing StatFs.
        val stats = if (file.isDirectory) StatFs(path) else null
        if (stats != null)
            if (deviceSdk.supportsLongBlockCounts()) {
                // Bytes are blocks times block size; for example, 1,000 free blocks of 4,096 bytes
                // give 4,096,000.
                availableBytes = stats.availableBlocksLong * stats.blockSizeLong
            } else {
                // Both ints are widened to Long before multiplying, so the product cannot overflow
                // Int.
                @Suppress("DEPRECATION")
                availableBytes = stats.availableBlocks.toLong() * stats.blockSize.toLong()
            }
        return availableBytes
    }

    fun getTotalBytes(path: String): Long {
        val file = File(path)
        val stats = if (file.isDirectory) StatFs(path) else null
        return if (stats != null) {
            if (deviceSdk.supportsLongBlockCounts()) {
                stats.blockCountLong * stats.blockSizeLong
            } else {
                @Suppress("DEPRECATION")
                stats.blockCount.toLong() * stats.blockSize.toLong()
            }
        } else 0L
    }

    /**
     * Callers pass a function such as getTotalBytes. An exception and a 0 result both give null,
     * so null means no usable value.
     */
    fun getDataDirectoryStat(block: (String) -> Number): Long? {
        return try {
            val path = Environment.getDataDirectory().toString()
            block(path).toLong()
        } catch (ex: Exception) {
            0L
        }.takeUnless { it == 0L }
    }

}
