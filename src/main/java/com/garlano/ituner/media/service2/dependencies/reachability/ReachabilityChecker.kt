/*
 * Decides whether the internet can be reached by first asking the application whether a connection
 * exists and then resolving two host names in parallel on io threads. Each addListener call starts
 * one check. Its result is stored in the reachable field and passed to the given listener, so
 * isReachable reflects the most recent finished check. Any error, or a check lasting over five
 * seconds, counts as unreachable.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import android.util.Log
import com.garlano.ituner.BaseApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.util.concurrent.TimeUnit

class ReachabilityChecker(val context: Context) : ReachabilityMonitor {

    private var reachable = false

    companion object {

        /** The hosts whose name lookup tells that the network is reachable (a setting). */
        @JvmField
        var googleHost = "google.com"

        @JvmField
        var baiduHost = "baidu.com"

        /**
         * Records the result on the checker and tells the listener. A null listener only updates
         * the stored flag.
         */
        @JvmStatic
        fun notifyResult(checker: ReachabilityChecker, listener: ReachabilityListener?, resultObservable: Boolean) {
            storeAndNotify(checker, listener, resultObservable)
        }

        private fun timedCheck(checker: ReachabilityChecker) =
            checker.buildCheck()


        /**
         * Any lookup failure, such as an unknown host, is logged and returns false instead of
         * being thrown.
         */
        fun canResolveGoogle(): Boolean {
            try {
                return InetAddress.getByName(googleHost).hostName.isNotEmpty()
            } catch (ex: Exception) {
                Log.e(ReachabilityLog.TAG, ex.javaClass.simpleName + ": " + ex.message)
            }

            return false
        }

        fun canResolveBaidu(): Boolean {
            try {
                return InetAddress.getByName(baiduHost).hostName.isNotEmpty()
            } catch (ex: Exception) {
                Log.e(ReachabilityLog.TAG, ex.javaClass.simpleName + ": " + ex.message)
            }

            return false
        }

        private fun storeAndNotify(checker: ReachabilityChecker, listener: ReachabilityListener?, resultObservable: Boolean) {
            checker.reachable = resultObservable

            listener?.onReachabilityChanged(resultObservable)
        }

    }

    /**
     * Single.just reads the connection state when this method is called, on the caller's thread,
     * not on the io scheduler.
     */
    private fun configObservable() : Single<Boolean> = Single.just(BaseApplication.getInstance().isNetworkConnected())
    private fun baiduCheckObservable() = Single.fromCallable { canResolveBaidu() }
    private fun googleCheckObservable() = Single.fromCallable { canResolveGoogle() }

    // reachable as soon as any of the hosts resolves
    private fun buildCheck() = Single.merge(googleCheckObservable().subscribeOn(Schedulers.io()), baiduCheckObservable().subscribeOn(Schedulers.io()))
                .any { it == true }
                .timeout(5, TimeUnit.SECONDS)

    /**
     * When the device reports no connection, the host lookups are skipped. A lookup running past
     * the five-second timeout raises an error that onErrorReturnItem turns into false, as it does
     * for any other failure.
     */
    override fun addListener(listener: ReachabilityListener?) {

        configObservable()
                .subscribeOn(Schedulers.io())
                .flatMap { if (it) timedCheck(this) else Single.just(false) }
                .onErrorReturnItem(false)
                .subscribe({ reachable ->
                    notifyResult(this, listener, reachable)
                }
                )

    }


    /**
     * Returns the stored result of the last finished check, false before any check has finished.
     */
    override fun isReachable() = reachable
}
