/*
 * Builds, caches and refreshes the SDK's remote Config, and derives values from it. getConfig is
 * the entry point: it serves the copy saved in AppSettings and calls downloadConfig when the copy
 * is older than its refresh interval or when an update is forced. downloadConfig appends device,
 * SIM, location and usage query parameters from buildRequestParams to the configured URL, fetches
 * the Config and saves it. After a load, getConfig copies two limits from the config into
 * AppSettings. Downloads share one static timestamp that enforces a one-minute gap between
 * attempts.
 */
package com.bradania.android.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.models.SignalStats;
import com.bradania.android.sdk.models.config.Config;
import com.bradania.android.sdk.network.HttpClientHolder;
import com.bradania.android.sdk.speedtest2.ConfigLoader;
import com.bradania.android.sdk.telephony.TelephonyManagerHolder;

import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

public class ConfigUtils {

    /**
     * Epoch millis of the last download attempt, shared by every caller; zero lets the first
     * attempt through.
     */
    private static long lastDownloadTime = 0L;

    /**
     * Goes through getConfigDefault, so this may trigger a network download when no fresh cached
     * copy exists; returns null when the value is missing, empty, or any step throws.
     */
    public static String getConfigString(Context context) {
        try {
            Config config = getConfigDefault(context, null);
            if (config != null
                    && config.getSettings() != null
                    && config.getSettings().getConfigString() != null
                    && config.getSettings().getConfigString().getValue(context) != null
                    && !config.getSettings().getConfigString().getValue(context).isEmpty()) {
                return config.getSettings().getConfigString().getValue(context);
            }

        } catch (Exception e) {
            EDebug.l(e);
        }
        return null;
    }

    /**
     * Reads only the saved copy and never contacts the server or checks its age.
     */
    public static Config getCachedConfig(Context context) {
        return AppSettings.getInstance(context).getSavedConfig();
    }

    /**
     * Returns null without a request for a null context, a main-thread call or a throttled call,
     * and also returns null when the request throws.
     */
    public static Config downloadConfig(Context context, Location location) {
        if (context == null) {
            EDebug.l(
                    "ConfigUtils::getConfigFromTheServer(): context == null");
            return null;
        }

        // The request below is synchronous, so running it on the UI thread would block it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            EDebug.l(
                    "ConfigUtils::getConfigFromTheServer(): CONFIG DOWNLOAD IN UI THREAD!");
            return null;
        }

        // Requests are throttled to at most one per minute
        if (System.currentTimeMillis() - lastDownloadTime < 60_000) {
            EDebug.l(
                    "ConfigUtils::Skip load config too often");
            return null;
        }

        context = context.getApplicationContext();

        // Stamped before the request, so a failed attempt also blocks retries for a minute: a call
        // at t+30 s after an attempt at t is skipped.
        lastDownloadTime = System.currentTimeMillis();

        Config config = null;
        try {
            String configUrl =
                    ConfigLoader.loadConfig(context).getConfigUrl();

            // A failure while building the parameters leaves configUrl unchanged, and the request
            // goes out without a query string.
            try {
                HashMap<String, String> params =
                        buildRequestParams(context, CountryUtils.getCountryCode(context, location));

                if (!params.isEmpty()) {
                    HttpUrl.Builder builder =
                            HttpUrl.parse(configUrl).newBuilder(configUrl);

                    for (String key : params.keySet()) {
                        builder.addQueryParameter(key, params.get(key));
                    }

                    configUrl =
                            builder.build().toString();
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

            // Blocking call; a null body is logged and nothing is saved, so the cached copy and
            // its update time stay as they were.
            config =
                    HttpClientHolder
                            .getInstance()
                            .api
                                    .getConfig(configUrl)
                            .execute().body();

            if (config == null) {
                EDebug.l(
                        "ConfigUtils::getConfigFromTheServer():config == null");
            } else {

                // The update time written here is what getConfig compares against the refresh
                // interval.
                AppSettings.getInstance(context).setConfigUpdateTime(System.currentTimeMillis());
                AppSettings.getInstance(context).saveConfig(config);
            }

        } catch (Exception e) {
            EDebug.l(e);
            return null;
        }

        return config;
    }

    /**
     * Never throws: errors are logged and the current value of config, possibly null, is returned.
     */
    public static Config getConfig(Context context,
                                   Location location,
                                   boolean forceUpdate) {
        Config config = null;

        try {
            context = context.getApplicationContext();

            // This early return skips the limit-copying block below, so a forced download does not
            // update the stored limits.
            if (forceUpdate) {

                EDebug.l(
                        "ConfigUtils::getConfig(): forceUpdate == true");
                return downloadConfig(context, location);
            }

            config = AppSettings.getInstance(context).getSavedConfig();

            if (config != null) {

                EDebug.l(
                        "ConfigUtils::getConfig(): Load Config from the SharedPref");

                // For example, with a 3600 s interval the cached copy is refreshed once more than
                // 3,600,000 ms have passed since the last save. A throttled or failed download
                // keeps the cached copy.
                if (AppSettings.getInstance(context).getConfigUpdateTime()
                        + config.getRefreshIntervalSeconds() * 1000L < System.currentTimeMillis()) {

                    EDebug.l(
                            "ConfigUtils::getConfig(): Old config. Need to refresh");

                    Config freshConfig = downloadConfig(context, location);
                    if (freshConfig != null) {
                        config = freshConfig;
                    }
                }
            } else {
                EDebug.l(
                        "ConfigUtils::getConfig(): Load Config from the server");

                // With nothing cached, a download happens only if the last check time is more than
                // 24 hours old; otherwise this returns null. The check time is not updated in this
                // class.
                if (AppSettings.getInstance(context).getConfigCheckTime()
                        + 1000 * 60 * 60 * 24 < System.currentTimeMillis()) {
                    config = downloadConfig(context, location);
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        // The limit getters take the context, so the stored limits are recomputed on each
        // successful load, including from the cached copy.
        try {
            if (config != null
                    && config.getSettings() != null
                    && config.getSettings().getLimits() != null) {
                int dataSecretLimitResult =
                        config
                                .getSettings()
                                .getLimits()
                                .getDataSecretLimit(context);

                AppSettings
                        .getInstance(context.getApplicationContext())
                        .setDataSecretLimit(
                                dataSecretLimitResult);

                int proxyLoadLimitResult =
                        config
                                .getSettings()
                                .getLimits()
                                .getProxyLoadLimit(context);

                AppSettings
                        .getInstance(context.getApplicationContext())
                        .setProxyLoadLimit(
                                proxyLoadLimitResult);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return config;
    }

    public static Config getConfigDefault(Context context, Location location) {
        return getConfig(context, location, false);
    }

    /**
     * Returns an empty map for a null context, which makes downloadConfig request the bare URL.
     */
    private static HashMap<String, String> buildRequestParams(Context context, String countryCode) {
        HashMap<String, String> result = new HashMap<>();

        if (context == null) {
            return result;
        }

        String dataSharing = AppSettings.getInstance(context).isDataSharingEnabled() ? "1" : "0";

        // Becomes 1 only when both fine and coarse location are granted.
        int grantedIdx = 0;
        if (ContextCompat
                .checkSelfPermission(
                        context,
                        "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(
                        context,
                        "android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) {
            grantedIdx = 1;
        }
        // Before Android 10 there is no separate background permission, so it counts as granted.
        Boolean isBackgroundLocationEnabled = true;
        if (Build.VERSION.SDK_INT >= 29) {
            isBackgroundLocationEnabled = ContextCompat
                    .checkSelfPermission(context,
                            "android.permission.ACCESS_BACKGROUND_LOCATION")
                    == PackageManager.PERMISSION_GRANTED;
        }

        result.put("DataSharing", dataSharing);
        result.put(
                "bo",
                String.valueOf(
                        DeviceUtils.getBatteryOptimizationStatus(context)));
        result.put("Manufacturer", android.os.Build.MANUFACTURER);
        result.put("Model", android.os.Build.MODEL);
        result.put("Hardware", android.os.Build.HARDWARE);

        String msisdn =
                AppSettings.getInstance(context).getMsisdn();
        String userId =
                AppSettings.getInstance(context).getUserId();

        if (!msisdn.isEmpty()) {
            result.put("MSISDN", msisdn);
        }
        if (!userId.isEmpty()) {
            result.put("UserID", userId);
        }
        if (countryCode != null) {
            result.put("cc", countryCode);
        }

        TelephonyManager tm =
                TelephonyManagerHolder.getInstance().getDefaultTelephonyManager(context);
        if (tm != null) {
            List<TelephonyManager> otherSimTelephonies =
                    TelephonyManagerHolder.getInstance().getTelephonyManagers(context);

            String netOperator = tm.getNetworkOperator();
            String simOperator = tm.getSimOperator();

            String vsoCode = null;
            String nsoCode = null;

            // Stops at the first SIM with another operator; same-operator entries update the network operator
            for (TelephonyManager si : otherSimTelephonies) {
                vsoCode =
                        si.getNetworkOperator();
                nsoCode = si.getSimOperator();

                // Example: default SIM operator A, list [SIM A on network N1, SIM B on network
                // N2]. The first entry matches, so netOperator becomes N1; the second differs and
                // breaks, giving vso "N2-B" and nso "N1-A". If every entry matches A, vso ends up
                // describing the last entry.
                if (nsoCode != null && !nsoCode.equalsIgnoreCase(simOperator)) {
                    break;
                }
                netOperator = vsoCode;
            }

            // An empty SIM list leaves both codes null, so vso is omitted.
            if (vsoCode != null && nsoCode != null) {
                result.put("vso", vsoCode + "-" + nsoCode);
            }

            if (netOperator != null && simOperator != null) {
                result.put("nso", netOperator + "-" + simOperator);
            }

            result.put(
                    "UsedSims", String.valueOf(otherSimTelephonies.size()));

            result.put(
                    "ActiveConnection",
                    DeviceUtils.getActiveConnection(context,
                            tm));

            result.put(
                    "PhoneCount", String.valueOf(tm.getPhoneCount()));
        }

        // LocationManagerCompat reports whether the device location setting is on, independent of
        // the permissions checked above.
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = LocationManagerCompat.isLocationEnabled(manager);

        String packageName =
                context.getApplicationContext().getPackageName();
        String userAgent =
                AppSettings.getInstance(context).getUserAgent();

        // These defaults are sent when no signal stats are available.
        String rsrpRange = "0-0-0";
        String rsrpThreshold = "0-0-0";
        String rscpRange = "0-0-0";

        SignalStats stats =
                SignalStatsManager.getInstance()
                        .getStats(context);

        if (stats != null) {
            rsrpRange = stats.getRsrpRange();
            rsrpThreshold = stats.getRsrpThreshold();
            rscpRange = stats.getRscpRange();
        }

        // Stays null if reading throws, and keeps the unrounded value if only the rounding throws;
        // in both cases the next step still runs.
        Float mb = null;

        try {
            mb =
                    AppSettings.getInstance(context).getUsedMegabytes();

            mb = DeviceUtils.round(mb, 2);

        } catch (Exception e) {
            EDebug.l(e);
        }

        // Background permission (or pre-Android 10) reports 2, otherwise fine+coarse reports 1
        int gpsCode = grantedIdx;
        // Example: on Android 9 with no permissions this still gives 2, and on Android 11 with
        // fine and coarse but no background location it gives 1.
        if (isBackgroundLocationEnabled) {
            gpsCode = 2;
        }

        // Combines the permission code with the setting state; for instance "1-0" means fine and
        // coarse granted but location switched off.
        result.put("loc",
                gpsCode
                        + "-"
                        + (isLocationEnabled ? "1" : "0"));
        result.put("pn", packageName);
        result.put("v", "4.2.262");
        result.put("u", userAgent);

        if (mb != null) {
            result.put("mb", mb.toString());
        }

        // Three signal values joined by '#', for example "0-0-0#0-0-0#0-0-0" when no stats exist.
        result.put("cnt", rsrpRange + "#" + rsrpThreshold + "#" + rscpRange);

        return result;
    }
}
