/*
 * Works out which Media3 DASH and HLS module versions are present by probing for classes and
 * members through DependencyChecker, and reads the core Media3 version by reflection. Each version
 * getter first checks that the module's main class exists. It then tests marker methods from the
 * newest label down and returns the first label that matches, or an empty string. The companion
 * readers need no instance and fall back to 0 or null when the version class or field cannot be
 * read.
 */
package com.cyleren

internal class DependencyVersionChecker internal constructor(
    private val dependenciesChecker: DependencyChecker,
) {
    fun isMedia3DashAvailable(): Boolean {
        return DependencyChecker.classExists(Media3Dependency.MEDIA3_DASH.className())
    }

    fun isMedia3HlsAvailable(): Boolean {
        return DependencyChecker.classExists(Media3Dependency.MEDIA3_HLS.className())
    }

    fun getMedia3DashVersion(): String {
        if (!isMedia3DashAvailable()) {
            return ""
        }

        // The when returns on the first branch that holds, so the probes are ordered from the
        // newest label down. A build that passes none of them gets an empty string, the same as a
        // missing module.
        return when {
            DependencyChecker.hasMethod(
                Media3Dependency.MEDIA3_DASH_MEDIA_PERIOD.className(),
                "maybeUpdateFormatsForParsedText",
            ) -> "1.3"
            DependencyChecker.hasDeclaredMethod(
                Media3Dependency.MEDIA3_DASH.className(),
                "subtitleParserFactory",
            ) -> "1.2"
            DependencyChecker.hasDeclaredMethod(
                Media3Dependency.MEDIA3_DASH.className(),
                "minLiveStartPositionUs",
            ) -> "1.1"
            DependencyChecker.hasMethod(
                Media3Dependency.MEDIA3_DASH_MANIFEST_PARSER.className(),
                "parseDtsxChannelConfiguration",
            ) -> "1.0"
            else -> ""
        }
    }

    fun getMedia3HlsVersion(): String {
        if (!isMedia3HlsAvailable()) {
            return ""
        }

        return when {
            // The "$Factory" suffix builds the JVM binary name of the nested Factory class, which
            // is the form Class.forName-style lookups expect.
            DependencyChecker.hasMethod(
                "${Media3Dependency.MEDIA3_HLS.className()}\$Factory",
                "setSubtitleParserFactory",
            ) -> "1.3"
            DependencyChecker.hasMethod(
                Media3Dependency.MEDIA3_HLS.className(),
                "canUpdateMediaItem",
            ) -> "1.2"
            DependencyChecker.hasMethod(
                "${Media3Dependency.MEDIA3_HLS.className()}\$Factory",
                "setCmcdConfigurationFactory",
            ) -> "1.1"
            DependencyChecker.hasMethod(
                Media3Dependency.MEDIA3_HLS.className(),
                "getMediaItem",
            ) -> "1.0"
            else -> ""
        }
    }

    companion object {
        /**
         * Reads the static VERSION_INT field by reflection, so this compiles and runs without a
         * hard dependency on Media3. The Class object passed to getInt is ignored for a static
         * field. NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
         * Either failure yields 0.
         */
        fun getVersionInt(): Int {
            return try {
                val mediaLibraryInfo = Class.forName("androidx.media3.common.MediaLibraryInfo")
                val versionField =
                    mediaLibraryInfo.getDeclaredField("VERSION_INT")
                versionField.getInt(mediaLibraryInfo)
            } catch (ignored: Exception) {
                0
            } catch (ignored: NoClassDefFoundError) {
                0
            }
        }

        /**
         * Same reflective lookup as getVersionInt, but for the VERSION string. A missing class or
         * field, or a value that is not a String, gives null instead of 0.
         */
        fun getVersion(): String? {
            return try {
                val mediaLibraryInfo = Class.forName("androidx.media3.common.MediaLibraryInfo")
                val versionField =
                    mediaLibraryInfo.getDeclaredField("VERSION")
                versionField.get(mediaLibraryInfo) as String
            } catch (ignored: Exception) {
                null
            } catch (ignored: NoClassDefFoundError) {
                null
            }
        }
    }
}
