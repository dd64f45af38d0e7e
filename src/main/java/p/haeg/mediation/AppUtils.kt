/*
 * Gathers stateless helpers used across the mediation code: a coroutine exception handler that
 * drops errors, Base64 and version checks, package and WebView availability probes, depth-first
 * lookups through nested JSON, and a wrapper that reports a block's failure to ErrorReporter. The
 * members share no mutable state, so callers may use them in any order.
 */
package p.haeg.mediation

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONArray
import org.json.JSONObject

internal object AppUtils {

    /**
     * A scope whose context holds this element hands uncaught exceptions to it instead of the
     * thread's default handler, and the empty handleException drops them.
     */
    val errorHandler: CoroutineExceptionHandler = CoroutineErrorLogger(CoroutineExceptionHandler)

    // Swallows uncaught coroutine exceptions.
    private class CoroutineErrorLogger(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    fun isBase64(data: String?): Boolean {
        // The length test rejects any input whose length is not a multiple of 4 before the regex
        // runs, so "abcde" (5) fails here and "abcd" goes on to the pattern.
        if (data == null || data.length % 4 != 0) return false
        // Padding may appear only in the last group, as three characters plus "=" or two plus
        // "=="; an empty string passes the length test but fails here because that last group is
        // required.
        val regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$".toRegex()
        return regex.matches(data)
    }

    /**
     * A missing package or any other throwable yields false; API 33 and later use the
     * PackageInfoFlags overload.
     */
    fun isPackageEnabled(context: Context, packageName: String) = try {
        context.packageManager.let { pm ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                pm.getPackageInfo(packageName, 0)
            }.applicationInfo.enabled
        }
    } catch (_: Throwable) {
        false
    }

    /**
     * Searches depth-first: a key on this object wins at once, otherwise nested objects and the
     * object elements of arrays are searched in key order and the first non-null hit is returned;
     * primitive array items are skipped.
     */
    fun <T> JSONObject?.findValueByKey(targetKey: String): T? {
        if (this == null || targetKey.isEmpty()) return null
        if (has(targetKey)) return get(targetKey) as T

        keys().forEach {
            val value = get(it)
            when (value) {
                is JSONObject -> {
                    val keyValue: T? = value.findValueByKey(targetKey)
                    if (keyValue != null) {
                        return keyValue
                    }
                }

                is JSONArray -> {
                    for (i in 0 until value.length()) {
                        val item = value.get(i)

                        if (item is JSONObject) {
                            val keyValue: T? = item.findValueByKey(targetKey)
                            if (keyValue != null) {
                                return keyValue
                            }
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Checks whether WebView is available: either a WebView package is enabled or [CookieManager] can be obtained.
     */
    fun isWebViewAvailable(context: Context): Boolean {
        if (isPackageEnabled(context, "com.google.android.webview") ||
            isPackageEnabled(context, "com.android.webview")
        ) return true

        // Reached only when neither provider package is enabled; any throwable from getInstance
        // counts as no WebView.
        return try {
            CookieManager.getInstance()
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Returns the square root of the mean squared deviation from the mean, truncated to Long.
     * For [1, 5]: mean 3, (4 + 4) / 2 = 4, sqrt gives 2.
     */
    fun standardDeviation(listOfNumbers: List<Long>): Long {
        // An empty list returns 0 instead of dividing by a zero size.
        if (listOfNumbers.isEmpty()) return 0

        val average: Double = listOfNumbers.sum().toDouble() / listOfNumbers.size
        val sum =
            listOfNumbers.asSequence().map { (it - average) * (it - average) }
                .sum()
        // Divides by n, not n - 1, and toLong truncates: [1, 2] has mean 1.5 and variance 0.25,
        // and the root 0.5 becomes 0.
        return sqrt(sum / listOfNumbers.size).toLong()
    }

    /**
     * Compares dot-separated parts as integers from left to right and returns 1, -1 or 0, so
     * "1.2.3" against "1.10" gives -1 because 2 < 10. When the shared parts match, the version
     * with more parts is greater, so "1.2.1" against "1.2" gives 1. A non-numeric part makes toInt
     * throw NumberFormatException.
     */
    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) return 0

        val v1 = firstVersion.split(".")
        val v2 = secondVersion.split(".")

        val minSize = minOf(v1.size, v2.size)
        for (i in 0 until minSize) {
            val c1 = v1[i].toInt()
            val c2 = v2[i].toInt()
            if (c1 > c2) return 1
            if (c1 < c2) return -1
        }
        if (v1.size > v2.size) return 1
        if (v1.size < v2.size) return -1

        return 0
    }

    /**
     * A null id is interpolated as the text "null".
     */
    fun getPlayStoreUrl(applicationId: String?): String {
        return "https://play.google.com/store/apps/details?id=$applicationId"
    }

    fun toSingletonList(strData: String): List<String> {
        return listOf(strData)
    }

    fun toStringList(vararg listOfStrings: String): List<String> {
        return listOf(*listOfStrings)
    }

    /**
     * Returns the object whose direct child object holds targetKey, searching depth-first through
     * nested objects only and never entering arrays. For {"a":{"b":1}} and "b" it returns the
     * outer object, and a key found directly on the top-level json is not matched.
     */
    fun findParentObject(json: JSONObject?, targetKey: String?): JSONObject? {
        if (json == null || targetKey == null) return null

        for (key in json.keys()) {
            val value = json.get(key)
            if (value is JSONObject) {
                if (value.has(targetKey)) return json
                val result = findParentObject(value, targetKey)
                if (result != null) return result
            }
        }
        return null
    }

    /**
     * The failure is reported and still returned inside the Result, so the caller decides on the
     * fallback.
     */
    inline fun <R> runCatchingSafely(block: () -> R): Result<R> {
        return runCatching { block() }
            .onFailure {
                    ErrorReporter.report(it)
                }
    }
}
