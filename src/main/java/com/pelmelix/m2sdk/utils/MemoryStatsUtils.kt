/*
 * Fills the memory and storage fields of a monitoring-stats message builder from Android system
 * services. The memory setters clear their fields first, so a failure or missing data leaves them
 * null. Every function swallows its exceptions.
 */
package com.pelmelix.m2sdk.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.pelmelix.m2sdk.data_transmission.ingestion.dtos.MonitoringStatsV10Message

/**
 *
 * Sets the total memory used by the application in the message builder
 */
fun MonitoringStatsV10Message.Builder.setAppMemory(context: Context) {
    try {
        this.app_memory = null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procMemInfo = activityManager.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
        // Only one PID was requested, so exactly one entry is expected.
        if (procMemInfo.size == 1) {
            // totalPss is in kilobytes, so multiplying by 1024 gives bytes; for example, 2048
            // becomes 2097152.
            this.app_memory = (procMemInfo[0].totalPss * 1024).toLong()
        }
    } catch (exc: Exception) {
        // Memory info error
    }
}

/**
 * Updates the system memory fields in the message builder
 */
fun MonitoringStatsV10Message.Builder.setSystemMemory(context: Context) {
    try {
        this.system_available_memory = null
        this.system_current_memory = null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        val freeMem = memInfo.availMem
        if (freeMem > 0) {
            this.system_available_memory = freeMem
        }
        // Used memory is total minus available; for example, 8 GB total with 3 GB available gives
        // 5 GB.
        val currentMemory = memInfo.totalMem - memInfo.availMem
        if (currentMemory > 0) {
            this.system_current_memory = currentMemory
        }
    } catch (exc: Exception) {
        // Memory info unavailable
    }
}

fun MonitoringStatsV10Message.Builder.setStorageStats() {
    try {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        // Byte counts are block counts times block size. Unlike the memory setters, these fields
        // are not cleared on failure.
        val blockSize = stat.blockSizeLong
        this.system_available_internal_storage = stat.availableBlocksLong * blockSize
        this.system_total_internal_storage = stat.blockCountLong * blockSize
    } catch (ex: Exception) {
        // Storage info unavailable
    }
}
