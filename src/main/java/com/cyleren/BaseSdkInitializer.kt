/*
 * Decides whether this app's copy of the SDK should start. It first arbitrates among installed
 * apps that register a receiver for the same broadcast action, then checks a stored priority list
 * and running-SDK id in shared preferences. Three package patterns are decrypted through Cryptor
 * on first use and cached in the nullable fields, so setting a field beforehand skips its
 * decryption. shouldInitSdk reads and writes the id list, the running id and a last-init timestamp
 * through SdkPreferencesRepository, so its result can change between calls. The two process-name
 * helpers do not take part in that decision.
 */
package com.cyleren

import android.app.ActivityManager
import android.app.Application
import android.content.Intent

@Suppress("unused")
abstract class BaseSdkInitializer(val context: Application, val activityManager: ActivityManager, val sdkPreferencesRepository: SdkPreferencesRepository, val cryptor: Cryptor) {

    /**
     * Cached after the first decryption. A null decrypt result stays null and is decrypted again
     * on the next access.
     */
    var sdkPackagePrefix: String? = null

    var hostPackagePrefix: String? = null

    var packageSuffix: String? = null

    /**
     * Returns false early when either prefix is missing or blank. Otherwise, unless this app's
     * package contains the SDK prefix, it ranks the device's receiver packages by pattern and then
     * applies the preference rules further down.
     */
    fun shouldInitSdk(): Boolean {
        val packageName = context.applicationContext.packageName
        var shouldProcess = true
        val sdkPrefix = sdkPackagePrefix ?: decrypt("GBq68DV9BcS+xs28Zn6R2mJTbY9UBU2Rg9O+ilI4e8K69mxk/QUQyFzfz6vJiFlL")
        sdkPackagePrefix = sdkPrefix

        // A failed decryption yields null, which orEmpty turns into a blank string, so the SDK
        // does not start.
        if (sdkPrefix.orEmpty().isBlank()) {
            shouldProcess = false
        } else {
            val hostPrefix = hostPackagePrefix ?: decrypt("pf0jhNQg6y2b2FSGxKknMwOxhO5W0THJngWA2wV6Jbvd7BBCzAR4zEpOXtjL9zMh9DZtpF0qPDDke9p0MFcCHA]==")
            hostPackagePrefix = hostPrefix

            if (hostPrefix.orEmpty().isBlank()) {
                shouldProcess = false
            } else {
                val sdkPrefix1 = sdkPackagePrefix ?: decrypt("GBq68DV9BcS+xs28Zn6R2mJTbY9UBU2Rg9O+ilI4e8K69mxk/QUQyFzfz6vJiFlL")
                sdkPackagePrefix = sdkPrefix1
                // An app whose own package contains the SDK prefix skips receiver arbitration and
                // keeps shouldProcess true.
                if (!packageName.contains(sdkPrefix1.orEmpty())) {
                    var hasSdkReceiver = false
                    var hasHostReceiver = false
                    var hasSuffixReceiver = false
                    // Packages of all apps that register the data collector receiver
                    val receiverPackages = listOf("com.runningsdk.action.IS_DATA_COLLECTOR")
                        .flatMap {
                            // With flags 0, queryBroadcastReceivers lists every installed app that
                            // registered a receiver for the action. toSet then drops packages that
                            // appear more than once.
                            val intent = Intent(it)
                            context.packageManager.queryBroadcastReceivers(intent, 0)
                        }
                        .filterNotNull()
                        .map { it.activityInfo.packageName!! }
                        .toSet()
                        .toList()
                    // Puts each receiver package into at most one group, checked in this order:
                    // SDK prefix, host prefix, suffix. The flags record which groups were seen,
                    // and otherPackages keeps only packages that matched none.
                    val otherPackages = receiverPackages
                        .filterNot { packName ->
                            val sdkPrefix2 = sdkPackagePrefix ?: decrypt("GBq68DV9BcS+xs28Zn6R2mJTbY9UBU2Rg9O+ilI4e8K69mxk/QUQyFzfz6vJiFlL")
                            sdkPackagePrefix = sdkPrefix2

                            if (packName.contains(sdkPrefix2.orEmpty())) {
                                hasSdkReceiver = true
                                return@filterNot true
                            }


                            val hostPrefix2 = hostPackagePrefix ?: decrypt("pf0jhNQg6y2b2FSGxKknMwOxhO5W0THJngWA2wV6Jbvd7BBCzAR4zEpOXtjL9zMh9DZtpF0qPDDke9p0MFcCHA]==")
                            hostPackagePrefix = hostPrefix2
                            if (packName.contains(hostPrefix2.orEmpty())) {
                                hasHostReceiver = true
                                return@filterNot true
                            }

                            // The suffix pattern is matched with startsWith, while both prefixes
                            // are matched with contains.
                            val pkgSuffix3 = packageSuffix ?: decrypt("MN5KUmS4mUG67wnwz82A94I3q6pWY3Ay8aiObEdgmHiEvJNeHJTEzLXT9mQOKkiY")
                            packageSuffix = pkgSuffix3
                            if (packName.startsWith(pkgSuffix3.orEmpty())) {
                                hasSuffixReceiver = true
                                return@filterNot true
                            }
                            false
                        }
                    // If any receiver on the device matches the SDK prefix, this app does not
                    // start.
                    if (hasSdkReceiver) {
                        shouldProcess = false
                    } else {
                        val hostPackage =  hostPackagePrefix ?: decrypt("pf0jhNQg6y2b2FSGxKknMwOxhO5W0THJngWA2wV6Jbvd7BBCzAR4zEpOXtjL9zMh9DZtpF0qPDDke9p0MFcCHA]==")
                        hostPackagePrefix = hostPackage
                        // An app whose package contains the host prefix proceeds before
                        // hasHostReceiver is even consulted.
                        if (packageName.contains(hostPackage.orEmpty())) {
                            shouldProcess = true
                        } else if (hasHostReceiver) {
                            shouldProcess = false
                        } else {
                            val pkgSuffix4 = packageSuffix ?: decrypt("MN5KUmS4mUG67wnwz82A94I3q6pWY3Ay8aiObEdgmHiEvJNeHJTEzLXT9mQOKkiY")
                            packageSuffix = pkgSuffix4
                            if (packageName.startsWith(pkgSuffix4.orEmpty())) {
                                // The alphabetically first matching package wins
                                shouldProcess = receiverPackages.filter {
                                    val pkgSuffix5 = packageSuffix ?: decrypt("MN5KUmS4mUG67wnwz82A94I3q6pWY3Ay8aiObEdgmHiEvJNeHJTEzLXT9mQOKkiY")
                                    packageSuffix = pkgSuffix5
                                    it.startsWith(pkgSuffix5.orEmpty())
                                }.sorted().first() == packageName
                            } else if (hasSuffixReceiver) {
                                shouldProcess = false
                            } else {
                                // With no unmatched receivers, firstOrNull gives null and the app
                                // proceeds; otherwise only the package that sorts first among them
                                // proceeds.
                                shouldProcess = otherPackages.sorted().firstOrNull()?.let { packageName == it } ?: true
                            }
                        }
                    }
                }
            }
        }



        // In the second stage, the stored priority list and running id decide the result, and both
        // branches first add "16" to the stored id list.
        return if (shouldProcess) {
            // An empty stored string splits into a list holding one empty string, which still
            // counts as non-empty here.
            val sdkPriorityList = sdkPreferencesRepository.getPreferences().getString(SDK_PRIORITY_KEY, null)?.split(",")?.toList()
            if (sdkPriorityList != null && sdkPriorityList.isNotEmpty() && sdkPreferencesRepository.getSdkIdListInTheApp() != null &&
                sdkPreferencesRepository.getSdkIdListInTheApp().let { it == null || it.isNotEmpty() }) {
                val sdkIDsInApp = sdkPreferencesRepository.getSdkIdListInTheApp() ?: arrayListOf()
                if (!sdkIDsInApp.contains("16")) {
                    sdkIDsInApp.add("16")
                    val sdkIDsInAppString = sdkIDsInApp.joinToString(",")
                    val sp = sdkPreferencesRepository.getPreferences()
                    // commit writes synchronously, so the re-read of the id list just below sees
                    // the added id.
                    sp.edit().putString(SDK_IDS_IN_APP_KEY, sdkIDsInAppString).commit()
                }
                val currentSdkIDsInApp = sdkPreferencesRepository.getSdkIdListInTheApp()
                // The first priority entry found in the stored id list wins. For example, priority
                // 7,16,3 with ids 16,3 selects 16.
                val highestPriorityProfileSDKInApplication = if (currentSdkIDsInApp == null || currentSdkIDsInApp.isNotEmpty()) {
                    sdkPriorityList.firstOrNull { currentSdkIDsInApp != null && currentSdkIDsInApp.contains(it) }
                } else {
                    sdkPriorityList.first()
                }
                // When "16" wins, it becomes the running id and the init time is stamped with the
                // current clock.
                if (highestPriorityProfileSDKInApplication == "16") {
                    sdkPreferencesRepository.setRunningSdkId("16")
                    sdkPreferencesRepository.setHighPrioritySdkLastInitTime(System.currentTimeMillis())
                    true
                } else if (sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null) == "16") {
                    sdkPreferencesRepository.setRunningSdkId(null)
                    sdkPreferencesRepository.setHighPrioritySdkLastInitTime(0)
                    false
                } else if (!sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null).isNullOrEmpty() && sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null) != "16") {
                    // 60*60*24*1000 is 86,400,000 ms, which still fits in Int. Another running id
                    // blocks start until one day after the stored time; for example, a stored
                    // 1,000 allows start only once the clock passes 86,401,000.
                    val highPrioritySDKLastInitTimePlus24Hour = sdkPreferencesRepository.getPreferences().getLong(HIGH_PRIORITY_SDK_LAST_INIT_TIME_KEY, 0) + (60 * 60 * 24 * 1000)
                    if (System.currentTimeMillis() > highPrioritySDKLastInitTimePlus24Hour) {
                        sdkPreferencesRepository.setRunningSdkId(null)
                        sdkPreferencesRepository.setHighPrioritySdkLastInitTime(0)
                        // Clearing the running id lets this call return true and take over, and
                        // onRunningSdkReset tells the repository about the reset.
                        sdkPreferencesRepository.onRunningSdkReset()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                val sdkIDsInApp = sdkPreferencesRepository.getSdkIdListInTheApp() ?: arrayListOf()
                if (!sdkIDsInApp.contains("16")) {
                    sdkIDsInApp.add("16")
                    val sdkIDsInAppString = sdkIDsInApp.joinToString(",")
                    val sp = sdkPreferencesRepository.getPreferences()
                    sp.edit().putString(SDK_IDS_IN_APP_KEY, sdkIDsInAppString).commit()
                }
                // Without a usable priority list, "16" runs when nothing is recorded as running or
                // when it already is the running id.
                if (sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null) == null || sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null) == "16") {
                    sdkPreferencesRepository.setRunningSdkId("16")
                    sdkPreferencesRepository.setHighPrioritySdkLastInitTime(System.currentTimeMillis())
                    true
                } else if (!sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null).isNullOrEmpty() && sdkPreferencesRepository.getPreferences().getString(SDK_ID_KEY, null) != "16") {
                    // Applies the same one-day takeover rule as the priority branch.
                    val highPrioritySDKLastInitTimePlus24Hour = sdkPreferencesRepository.getPreferences().getLong(HIGH_PRIORITY_SDK_LAST_INIT_TIME_KEY, 0) + (60 * 60 * 24 * 1000)
                    if (System.currentTimeMillis() > highPrioritySDKLastInitTimePlus24Hour) {
                        sdkPreferencesRepository.setRunningSdkId(null)
                        sdkPreferencesRepository.setHighPrioritySdkLastInitTime(0)
                        sdkPreferencesRepository.onRunningSdkReset()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        } else {
            false
        }
    }

    /**
     * Returns the app's default process name from ApplicationInfo, which can differ from the
     * process actually running; getCurrentProcessName reports the latter.
     */
    fun getProcessName(): String{
        return context.applicationContext.applicationInfo.processName
    }

    /**
     * Matches the caller's pid against the running processes. Returns null when that list is
     * unavailable or holds no matching pid.
     */
    fun getCurrentProcessName(): String? {
        val pid = android.os.Process.myPid()
        val manager = activityManager
        val processes = manager.runningAppProcesses ?: return null
        for (process in processes) {
            if (process.pid == pid) {
                return process.processName
            }
        }
        return null
    }

    /**
     * Any exception from Cryptor becomes null, which shouldInitSdk treats like a blank pattern.
     */
    fun decrypt(string: String): String? {
        return try {
            cryptor.decrypt(string)
        } catch (ex: Exception) {
            null
        }
    }

    companion object {
        /**
         * These are keys in the preferences returned by the repository; renaming one makes
         * existing stored values unreadable here.
         */
        private const val SDK_PRIORITY_KEY = "sdkPriorityList"
        private const val SDK_IDS_IN_APP_KEY = "sdkInTheAppList"
        private const val SDK_ID_KEY = "runningSdkId"
        private const val HIGH_PRIORITY_SDK_LAST_INIT_TIME_KEY = "highPrioritySdkLastInitTime"
    }

}
