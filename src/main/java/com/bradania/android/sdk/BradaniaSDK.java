/*
 * Exposes the SDK's public entry points as static methods that take a Context and pass work to
 * SdkManager, the speed-test runners, AppSettings or ConfigLoader. init loads configuration. When
 * background testing is on and a last known location exists, it fetches a command set on a new
 * thread and runs all of its commands or one random command through CommandRunner. Nested classes
 * group the speed, Wi-Fi, VoIP and probe-worker calls. Several calls throw or do nothing when
 * ConfigLoader.isConfigIdMatched() is true, and most settings calls use the application context
 * with the shared AppSettings instance.
 */
package com.bradania.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradania.android.sdk.Public.INetworkTypeCallback;
import com.bradania.android.sdk.Public.IReportConnectionIssue;
import com.bradania.android.sdk.Public.IVoIPTestListener;
import com.bradania.android.sdk.Public.PayloadType;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.WifiSpeedTestListener;
import com.bradania.android.sdk.Public.YouTubeTestListener;
import com.bradania.android.sdk.speedtest2.ConfigLoader;
import com.bradania.android.sdk.speedtest2.SpeedTestRunner;
import com.bradania.android.sdk.speedtest2.WifiSpeedTestRunner;
import com.bradania.android.sdk.privacy.GdprSettings;
import com.bradania.android.sdk.probe.command.Command;
import com.bradania.android.sdk.probe.command.CommandProvider;
import com.bradania.android.sdk.probe.command.CommandSet;
import com.bradania.android.sdk.playback.CommandRunner;
import com.bradania.android.sdk.playback.ProbeParameters;
import com.bradania.android.sdk.config.LocationUtils;
import com.bradania.android.sdk.config.AppSettings;
import com.bradania.android.sdk.config.ConfigUtils;

import java.util.HashMap;
import java.util.Random;

@SuppressWarnings("unused")
public final class BradaniaSDK {
    /**
     * Message of the RuntimeException that the SpeedTest overloads throw when
     * ConfigLoader.isConfigIdMatched() returns true.
     */
    private final static String notSupportedInFreeVersionMessage = "Not supported in free version. Use startTest(context) method or purchase license key";

    /**
     * Stores the license key in AppSettings first, then runs the one-argument init, so the key is
     * already saved when configuration is loaded.
     */
    public final static void init(Context context, String licKey) {
        AppSettings.getInstance(context).setLicenseKey(licKey);
        init(context);
    }

    public final static void init(Context context) {

        // A null context makes init a no-op: no config load and no background run.
        if (context == null) return;

        // Everything below, including the worker thread, uses the application context rather than
        // the caller's context.
        final Context appContext = context.getApplicationContext();

        SdkManager.loadConfig(appContext);

        // Background commands run only when background testing is enabled and a last known
        // location exists; otherwise init ends after loading config.
        if (AppSettings.getInstance(appContext).isBackgroundNetworkTesting()) {
            Location location = LocationUtils.getLastKnownLocation(appContext);

            if (location != null) {

                // Location limits are reset on the caller's thread, before the worker thread
                // starts.
                AppSettings.getInstance(appContext).resetLocationLimits();

                // The provider lookup and command runs happen on a new thread, so init returns
                // without waiting for them.
                new Thread(() -> {
                    CommandProvider commandProvider = ConfigUtils.getConfigDefault(appContext, location);

                    if (commandProvider != null) {
                        CommandSet commands = commandProvider.getCommands(appContext);

                        // A null or empty command set ends the thread with nothing run.
                        if (commands == null || commands.commands.isEmpty()) {
                            return;
                        }

                        // Get probability for commands
                        String runProbe = commands.runMode;
                        Double probs = commands.probability;

                        // Only every (1 / probability)-th device runs the commands
                        if (probs != null && probs < 1) {
                            // Example: probability 0.25 gives t = 4, so only devices whose
                            // sampling seed modulo 4 is 0 go on; 0.3 gives 1 / 0.3 = 3.33,
                            // truncated to t = 3. A null probability, or one of 1 or more, skips
                            // this check and the commands run.
                            int t = (int) (1 / probs);
                            int tmp = AppSettings.getInstance(appContext).getSamplingSeed() % t;
                            if (tmp > 0) {
                                return;
                            }
                        }

                        // Run mode "all", in any letter case, runs each command in list order; any
                        // other value, including null, runs one command picked at random.
                        boolean runAll = runProbe != null && runProbe.equalsIgnoreCase("all");

                        if (runAll) {
                            for (Command cmd : commands.commands)
                                executeCommand(appContext, cmd);
                        } else {
                            // nextInt(size) gives an index from 0 to size - 1; the list is
                            // non-empty here because of the earlier check.
                            executeCommand(appContext, commands.commands.get(new Random().nextInt(commands.commands.size())));
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Asks for location permissions in steps. Coarse and fine location come first; on Android 10
     * and up, background location is asked for in a later call, once both are granted. Every
     * request uses request code 9876, which the activity's permission result callback receives. A
     * null activity does nothing.
     */
    public static void askPermissions(Activity activity) {
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        9876);
            } else if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Reached only when coarse and fine location are both granted, so background
                // location is requested on its own.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        },
                        9876);
            }
        } else {
            // Before Android 10, background location is not a separate runtime permission, so only
            // coarse and fine are requested.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        9876);
            }
        }
    }

    /**
     * Builds probe parameters for one command and hands them to CommandRunner; init's worker
     * thread calls it for each chosen command.
     */
    private static void executeCommand(Context appContext, Command cmd) {
        String cmdExecute = cmd.getCommand();
        // Appends '|' only when the command doesn't already end with one, so "abc" and "abc|" both
        // become "abc|".
        char lastChar = cmdExecute.charAt(cmdExecute.length() - 1);
        if (lastChar != '|') cmdExecute += "|";

        ProbeParameters parameters = new ProbeParameters();
        parameters.version = "SProbeSDK-4.2.262";
        parameters.timestamp = System.currentTimeMillis() + "";
        // Example: id 7 and command "abc|" give "PROBE|id=7|type=LaunchTest<CMD>abc|".
        parameters.command = "PROBE|id=" + cmd.getId() + "|type=LaunchTest<CMD>" + cmdExecute;
        parameters.logFileName = "logc";
        parameters.operatorId = 0;
        // Every background run gets a fixed 60-second timeout, operator id 0 and forced set to
        // false.
        parameters.timeoutSec = 60;
        parameters.forced = false;

        CommandRunner.run(appContext, parameters);
    }

    /**
     * Speed test calls. Every overload except startTest(Context) throws RuntimeException when
     * ConfigLoader.isConfigIdMatched() is true, and all of them pass the application context.
     */
    final public static class SpeedTest {
        /**
         * The only overload without the config check; it runs with no server and default
         * SpeedTestOptions.
         */
        public static void startTest(Context c) {
            SpeedTestRunner.startTest(c.getApplicationContext(), null, new SpeedTestOptions());
        }

        public static void startTest(Context c, Server server) {
            if (ConfigLoader.isConfigIdMatched()) {
                throw new RuntimeException(notSupportedInFreeVersionMessage);
            }
            // A server given without options is passed with null options.
            SpeedTestRunner.startTest(c.getApplicationContext(), server, null);
        }

        public static void startTest(Context c, SpeedTestOptions options) {
            if (ConfigLoader.isConfigIdMatched()) {
                throw new RuntimeException(notSupportedInFreeVersionMessage);
            }
            // Delegates with a null server to the server-and-options overload, which repeats the
            // config check.
            startTest(c, null, options);
        }

        public static void startTest(Context c, Server server, SpeedTestOptions options) {
            if (ConfigLoader.isConfigIdMatched()) {
                throw new RuntimeException(notSupportedInFreeVersionMessage);
            }
            SpeedTestRunner.startTest(c.getApplicationContext(), server, options);
        }

        /**
         * Targets a server given by URL and name instead of a Server object, with null options.
         */
        public static void startTest(Context c, String url, String name) {
            if (ConfigLoader.isConfigIdMatched()) {
                throw new RuntimeException(notSupportedInFreeVersionMessage);
            }
            SpeedTestRunner.startTest(c.getApplicationContext(), url, name, null);
        }

        public static void startTest(Context c, String url, String name, SpeedTestOptions options) {
            if (ConfigLoader.isConfigIdMatched()) {
                throw new RuntimeException(notSupportedInFreeVersionMessage);
            }
            SpeedTestRunner.startTest(c.getApplicationContext(), url, name, options);
        }

        public static void getBestServer(Context c, SpeedTestListener.GetBestServer listener) {
            // A null listener makes the call a no-op; unlike the start methods, this passes the
            // context as given, not the application context.
            if (listener != null) {
                SpeedTestRunner.getBestServer(c, listener);
            }
        }

        public static void setOnSpeedTestListener(SpeedTestListener listener) {
            SpeedTestRunner.setListener(listener);
        }

        public static void interruptTest() {
            SpeedTestRunner.interruptTest();
        }
    }

    /**
     * Starts or stops SdkManager's background work; each start method ignores a null context and
     * passes the application context.
     */
    final public static class Probe {

        public static void startConfigWorkerOnce(Context c) {
            if (c == null) return;
            SdkManager.startConfigWorkerOnce(c.getApplicationContext());
        }

        public static void startPassiveWorkerOnce(Context c) {
            if (c == null) return;
            SdkManager.startPassiveWorkerOnce(c.getApplicationContext());
        }

        public static void startBackupWorkerOnce(Context c) {
            if (c == null) return;
            SdkManager.startBackupWorkerOnce(c.getApplicationContext());
        }

        public static void startForegroundMode(Context c) {
            if (c == null) return;
            SdkManager.startForegroundMode(c.getApplicationContext());
        }

        public static void stopForegroundMode() {
            SdkManager.stopForegroundMode();
        }
    }

    /**
     * Wi-Fi speed test calls; each start method does nothing when the context is null and passes
     * null for any duration or workload not given.
     */
    final public static class WifiSpeedTest {
        public static void startTest(Context c) {
            if (c != null) {
                WifiSpeedTestRunner.startTest(c.getApplicationContext(), null, null);
            }
        }

        /**
         * Overload choice: startTest(c, 30) picks this int version and sends no workload, while
         * startTest(c, 30.0) picks the double version below.
         */
        public static void startTest(Context c, int seconds) {
            if (c != null) {
                WifiSpeedTestRunner.startTest(c.getApplicationContext(), seconds, null);
            }
        }

        /**
         * A workload given without a duration runs for a fixed 60 seconds.
         */
        public static void startTest(Context c, double workloadMbps) {
            if (c != null) {
                WifiSpeedTestRunner.startTest(c.getApplicationContext(), 60, workloadMbps);
            }
        }

        public static void startTest(Context c, int seconds, double workloadMbps) {
            if (c != null) {
                WifiSpeedTestRunner.startTest(c.getApplicationContext(), seconds, workloadMbps);
            }
        }

        public static void setOnWifiSpeedTestListener(WifiSpeedTestListener listener) {
            WifiSpeedTestRunner.setListener(listener);
        }

        public static void interruptTest() {
            WifiSpeedTestRunner.interruptTest();
        }
    }

    /**
     * VoIP test calls; the shorter overloads fill in a fixed default host and payload type G723_2,
     * and all of them end in SdkManager.startVoipTest.
     */
    final public static class VoIPTest {

        /**
         * Default run: packet delay 2000, 3 packets, timeout 10000.
         */
        public static void startTest(Context c, IVoIPTestListener listener) {
            startTest(
                    c,
                    "203.0.113.76",
                    2000L,
                    3,
                    10000L,
                    PayloadType.G723_2,
                    listener);
        }

        public static void startTest(Context c, long packetDelay, int packets, long timeout, IVoIPTestListener listener) {
            startTest(c, "203.0.113.76", packetDelay, packets, timeout, PayloadType.G723_2, listener);
        }

        /**
         * The context is not null-checked here; every value goes to SdkManager as given.
         */
        public static void startTest(Context c, String host, long packetDelay, int packets, long timeout, PayloadType payloadType, IVoIPTestListener listener) {
            SdkManager.startVoipTest(c, host, packetDelay, packets, timeout, payloadType, listener);
        }
    }

    public static void startYoutubeTest(Context c, YouTubeTestListener listener) {
        SdkManager.startYoutubeTest(c, listener);
    }

    /**
     * The key is saved even when ConfigLoader.hasAppHash rejects it; a rejected key only logs an
     * error.
     */
    public static void setLicenseKey(Context context, String licenseKey) {
        AppSettings.getInstance(context).setLicenseKey(licenseKey);
        if (!ConfigLoader.hasAppHash(context, licenseKey)) {
            Log.e("Bradania", "Invalid license key");
        }
    }

    /**
     * Same as the overload below, with null passed for moreParams.
     */
    public static void reportConnectionIssue(Context context, int errorCode, String message, String sourceInfo, IReportConnectionIssue callback) {
        SdkManager.reportConnectionIssue(context, errorCode, message, sourceInfo, null, callback);
    }

    public static void reportConnectionIssue(Context context, int errorCode, String message, String sourceInfo, HashMap<String, Object> moreParams, IReportConnectionIssue callback) {
        SdkManager.reportConnectionIssue(context, errorCode, message, sourceInfo, moreParams, callback);
    }

    /**
     * A missing context or callback ends the call without invoking the callback.
     */
    public static final void getCurrentNetwork(Context context, INetworkTypeCallback networkTypeCallback) {
        if (context == null || networkTypeCallback == null) return;
        SdkManager.getCurrentNetwork(context, networkTypeCallback);
    }

    /**
     * Customer tag and ID getters return null for a null context, and their setters ignore one.
     */
    public static String getCustomerTag(Context context) {
        if (context == null) return null;
        return AppSettings.getInstance(context.getApplicationContext()).getCustomerTag();
    }

    public static void setCustomerTag(Context context, String customerTag) {
        if (context == null) return;
        AppSettings.getInstance(context.getApplicationContext()).setCustomerTag(customerTag);
    }

    public static String getCustomerID(Context context) {
        if (context == null) return null;
        return AppSettings.getInstance(context.getApplicationContext()).getCustomerId();
    }

    public static void setCustomerID(Context context, String customerID) {
        if (context == null) return;
        AppSettings.getInstance(context.getApplicationContext()).setCustomerId(customerID);
    }

    /**
     * Unlike the customer setters, this has no null check, so the context must be non-null or
     * getApplicationContext throws NullPointerException.
     */
    public static void setClientName(Context context, String clientName) {
        AppSettings.getInstance(context.getApplicationContext()).setClientName(clientName);
    }

    /**
     * The setting is left unchanged, with no error, when ConfigLoader.isConfigIdMatched() is true.
     */
    public static void setSendResultsToServerEnabled(Context context, boolean enable) {
        if (!ConfigLoader.isConfigIdMatched()) {
            AppSettings.getInstance(context.getApplicationContext()).setSendResultsToServerEnabled(enable);
        }
    }

    public static String getUniqueId(Context context) {
        return AppSettings.getInstance(context.getApplicationContext()).getUniqueId();
    }

    /**
     * Loads configuration through ConfigLoader before saving the flag; init reads this flag on its
     * next call.
     */
    public static void setBackgroundNetworkTesting(Context context, boolean enable) {
        if (context == null) return;
        ConfigLoader.loadConfig(context);
        AppSettings.getInstance(context.getApplicationContext()).setBackgroundNetworkTesting(enable);
    }

    public static boolean isBackgroundNetworkTesting(Context context) {
        return AppSettings.getInstance(context.getApplicationContext()).isBackgroundNetworkTesting();
    }

    /**
     * Like setSendResultsToServerEnabled, silently ignored when ConfigLoader.isConfigIdMatched()
     * is true.
     */
    public static void setPassiveMeasurementsEnabled(Context context, boolean enable) {
        if (!ConfigLoader.isConfigIdMatched()) {
            AppSettings.getInstance(context.getApplicationContext()).setPassiveMeasurementsEnabled(enable);
        }
    }

    public static void setShareLocation(Context context, boolean enable) {
        if (context == null) return;
        AppSettings.getInstance(context.getApplicationContext()).setShareLocation(enable);
    }

    public static boolean isShareLocation(Context context) {
        return AppSettings.getInstance(context.getApplicationContext()).isShareLocation();
    }

    /**
     * Checks only coarse and fine location, not background location, so on Android 10 and up it
     * can return true while askPermissions would still request background access. The result is
     * never null.
     */
    public static Boolean hasRequiredPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the GDPR flag to GdprSettings with the context as given, not the application context.
     */
    public final static void isGDPR(Context context, boolean isGDPR) {
        GdprSettings.setGdpr(context, isGDPR);
    }

    /**
     * The user ID and MSISDN getters and setters need a non-null context and read or write
     * AppSettings directly.
     */
    public final static String getUserId(Context context) {
        return AppSettings.getInstance(context.getApplicationContext()).getUserId();
    }

    public final static void setUserId(Context context, String userId) {
        AppSettings.getInstance(context.getApplicationContext()).setUserId(userId);
    }

    public final static String getMSISDN(Context context) {
        return AppSettings.getInstance(context.getApplicationContext()).getMsisdn();
    }

    public final static void setMSISDN(Context context, String number) {
        AppSettings.getInstance(context.getApplicationContext()).setMsisdn(number);
    }
}
