/*
 * Turns cumulative mobile and wifi transmit/receive byte totals from a DataCollector into
 * per-interval deltas. Each record call reads the current totals and subtracts the stored previous
 * ones. It then either stores the delta as a sample, resets the baseline, or holds a negative
 * delta aside to offset a later positive one. Baselines are seeded in init, so the first delta
 * covers the time since construction. totalMobileUsage records once more, then sums and clears the
 * mobile samples.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.logger.M2SDKLogger
import kotlin.math.abs

/**
 * Calculate Wifi and Mobile Bandwidth usage from delta values
 * of trafficStats
 */
class TrafficUsageTracker(private val trafficStatsWrapper: DataCollector) {

    /**
     * Previous cumulative totals used as the subtraction baseline. A value of zero counts as "no
     * baseline" in the first-data branch.
     */
    private var prevMobileTx: Long = 0L
    private var prevMobileRx: Long = 0L
    private var prevWifiTx: Long = 0L
    private var prevWifiRx: Long = 0L
    /**
     * Latest negative delta, waiting to be folded into a later delta. Only one is held per
     * network, so a second negative delta replaces the first.
     */
    private var pendingBadMobile: TrafficSample? = null
    private var pendingBadWifi: TrafficSample? = null
    /**
     * Accepted deltas awaiting summation. Mobile samples carry type 0 and wifi samples carry type
     * 1.
     */
    private val mobileSamples = mutableListOf<TrafficSample>()
    private val wifiSamples = mutableListOf<TrafficSample>()
    private val logger = M2SDKLogger.getLogger("WIFI")


    init {
        // start progress from now
        prevMobileTx = trafficStatsWrapper.mobileTx()
        prevMobileRx = trafficStatsWrapper.mobileRx()
        prevWifiTx = trafficStatsWrapper.wifiTx()
        prevWifiRx = trafficStatsWrapper.wifiRx()
    }


    /** Record the mobile traffic delta since the previous reading. */
    fun recordMobileUsage() {
        logger.v("WIFI", "begin data usage calculations")
        val result: TrafficSample
        val currentTotalMobileTx = trafficStatsWrapper.mobileTx()
        val currentTotalMobileRx = trafficStatsWrapper.mobileRx()

        logger.v("WIFI", "currentTotalMobileTx:$currentTotalMobileTx")
        logger.v("WIFI", "currentTotalMobileRx:$currentTotalMobileRx")

        // The delta is computed before the case is chosen but is stored only in the final branch.
        // Example: previous tx 1000, current tx 1500 gives tx 500.
        result = TrafficSample(0, tx = currentTotalMobileTx - prevMobileTx, rx = currentTotalMobileRx - prevMobileRx)

        logger.v("WIFI", "result.rx:${result.rx}")
        logger.v("WIFI", "result.tx:${result.tx}")

        // A zero baseline with both current totals positive discards the delta and adopts the
        // current totals. Example: previous 0, current 80000; the 80000 is not counted as usage.
        if ((prevMobileRx == 0L || prevMobileTx == 0L) && (currentTotalMobileRx > 0 && currentTotalMobileTx > 0)) {
            //first time data
            logger.v("WIFI", "first if")
            logger.v("WIFI", "prevTotalMobileRx:$prevMobileRx")
            logger.v("WIFI", "prevTotalMobileTx:$prevMobileTx")
            prevMobileRx = currentTotalMobileRx
            prevMobileTx = currentTotalMobileTx
        } else if (currentTotalMobileRx < 0 || currentTotalMobileTx < 0) {
            //outside valid values
            logger.v("WIFI", "2nd if")
            logger.v("WIFI", "prevTotalMobileRx:0")
            logger.v("WIFI", "prevTotalMobileTx:0")
            // A negative current total clears the baseline. The next positive reading then goes
            // through the first-data branch.
            prevMobileRx = 0
            prevMobileTx = 0
        } else if (result.tx < 0 || result.rx < 0) {
            //don't allow negative values
            logger.v("WIFI", "3rd if")
            logger.v("WIFI", "prevTotalMobileRx:$prevMobileRx")
            logger.v("WIFI", "prevTotalMobileTx:$prevMobileTx")
            logger.v("WIFI", "result.rx:${result.rx}")
            logger.v("WIFI", "result.tx:${result.tx}")
            // A counter that fell yields a negative delta, e.g. 5000 to 3000 gives -2000. It is
            // parked rather than stored, and the baseline moves down to the lower total.
            pendingBadMobile = result
            prevMobileRx = currentTotalMobileRx
            prevMobileTx = currentTotalMobileTx
        } else {
            logger.v("WIFI", "last else")
            // The pending negative is absorbed only when both new deltas exceed its magnitudes.
            // Example: pending tx -2000, rx -500 and new tx 3000, rx 800 store 1000 and 300.
            // Otherwise the pending value stays and the sample is stored unchanged.
            if (pendingBadMobile != null && result.tx > abs(pendingBadMobile!!.tx) && result.rx > abs(pendingBadMobile!!.rx)) {
                logger.v("WIFI", "last if")
                logger.v("WIFI", "tx:${result.tx}> badNetTx:${abs(pendingBadMobile!!.tx)}&& rx:${result.rx}> badNetRx:${abs(pendingBadMobile!!.rx)}")
                result.tx += pendingBadMobile!!.tx
                result.rx += pendingBadMobile!!.rx
                pendingBadMobile = null
            }
            mobileSamples.add(result)
            prevMobileTx = currentTotalMobileTx
            prevMobileRx = currentTotalMobileRx
        }

        M2SDKLogger.getLogger("WIFI").v("WIFI", "return result tx:${result.tx} rx:${result.rx}")
    }

    /**
     * Applies the same four cases as recordMobileUsage to the wifi totals, adding type 1 samples
     * to wifiSamples.
     */
    fun recordWifiUsage() {
        val currentTotalWifiTx = trafficStatsWrapper.wifiTx()
        val currentTotalWifiRx = trafficStatsWrapper.wifiRx()
        val tx = currentTotalWifiTx - prevWifiTx
        val rx = currentTotalWifiRx - prevWifiRx
        val result = TrafficSample(1, tx, rx)

        when {
            (prevWifiRx == 0L || prevWifiTx == 0L) && currentTotalWifiRx > 0 && currentTotalWifiTx > 0 -> { //first time data
                prevWifiRx = currentTotalWifiRx
                prevWifiTx = currentTotalWifiTx
            }
            currentTotalWifiRx < 0 || currentTotalWifiTx < 0 //outside valid values
            -> {
                prevWifiRx = 0
                prevWifiTx = 0
            }
            tx < 0 ||
                    rx < 0 -> { //don't allow negative values
                pendingBadWifi = result
                prevWifiRx = currentTotalWifiRx
                prevWifiTx = currentTotalWifiTx
            }
            else -> {
                //check to see if there was a negative number so we can make the data cleaner and use any pending values
                if (pendingBadWifi != null && tx > abs(pendingBadWifi!!.tx) && result.rx > abs(pendingBadWifi!!.rx)) {
                    result.tx += pendingBadWifi!!.tx
                    result.rx += pendingBadWifi!!.rx
                    pendingBadWifi = null
                }
                wifiSamples.add(result)
                prevWifiTx = currentTotalWifiTx
                prevWifiRx = currentTotalWifiRx
            }
        }
    }

    companion object {
        /** Drain and return accumulated mobile deltas. */
        fun TrafficUsageTracker.totalMobileUsage(): TrafficSample {
            // Takes a fresh reading first, so the sum includes traffic up to this call. It then
            // adds the tx and rx of type 0 samples and clears the list. Any exception returns zero
            // totals, and samples survive if the failure comes before the clear.
            var result = TrafficSample(0, 0L, 0L)
            try {
                recordMobileUsage()
                result = TrafficSample(0, 0L, 0L)

                mobileSamples
                    .filter { it.type == 0 }
                    .toList()
                    .forEach {
                        result.rx += it.rx
                        result.tx += it.tx
                    }
                mobileSamples.clear()
            } catch (e: Exception) {
                result = TrafficSample(0, 0L, 0L)
            }
            return result
        }
    }


}
