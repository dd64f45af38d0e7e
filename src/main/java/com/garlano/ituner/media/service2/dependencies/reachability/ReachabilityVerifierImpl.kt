/*
 * Decides whether the network is usable in two stages. It first checks the application's own
 * network flag, and only if that is true does it race DNS lookups of two public hosts. The result
 * is cached in latestIsReachable and passed to an optional listener; any error, or no answer
 * within five seconds, counts as unreachable.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import android.util.Log
import com.garlano.ituner.MyApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.util.concurrent.TimeUnit

internal class ReachabilityVerifierImpl(val context: Context) : ReachabilityVerifier {

    override fun verify(listener: ReachabilityVerifier.ReachabilityListener?) {
        // isNetworkAvailable is read on the calling thread as soon as verify runs, because
        // Single.just takes a value that is already computed.
        reachApplication()
            .subscribeOn(Schedulers.io())
            .flatMap { if (it) reachRemote() else Single.just(false) }
            .onErrorReturnItem(false)
            .subscribe { it ->
                latestIsReachable = it
                listener?.onNetworkReachableChanged(it)
            }
    }

    /**
     * Reachability check success
     */
    override var latestIsReachable = false
        /**
         * Stays false until the first verify completes.
         */
        private set

    /** Application */
    private fun reachApplication(): Single<Boolean> {
        return Single.just(MyApplication.getInstance().isNetworkAvailable)
    }

    /** Remote */
    private fun reachRemote(): Single<Boolean> {
        // any emits true as soon as either lookup succeeds, or false once both fail. The timeout
        // turns a slow answer into an error, which verify maps to false.
        return Single.merge(reachGoogle().subscribeOn(Schedulers.io()), reachBaidu().subscribeOn(Schedulers.io()))
            .any { it }
            .timeout(5, TimeUnit.SECONDS)
    }

    /**
     * Private methods
     */
    private fun reachGoogle(): Single<Boolean> {
        return Single.fromCallable {
            try {
                // A lookup that resolves gives a non-empty host name. A failed lookup throws, is
                // logged and yields false.
                val inetAddress = InetAddress.getByName("google.com")
                inetAddress.hostName.length > 0
            } catch (e: Exception) {
                Log.e(TAG, "${e.javaClass.simpleName}: ${e.message}")
                false
            }
        }
    }

    private fun reachBaidu(): Single<Boolean> {
        return Single.fromCallable {
            try {
                val inetAddress = InetAddress.getByName("baidu.com")
                inetAddress.hostName.length > 0
            } catch (e: Exception) {
                Log.e(TAG, "${e.javaClass.simpleName}: ${e.message}")
                false
            }
        }
    }
}
