/*
 * Runs one network speed test on a background thread and reports its stages to a SpeedTestListener
 * on the main thread. start2 resets the per-test fields and starts run(), which fetches the server
 * list and settles on a server. It then runs the ping, download and upload stages in turn, while
 * helper threads fill shared lists and maps with Wi-Fi level, RSSI, gateway ping, cell dominance
 * and phone-state data. Each update goes as an integer state code through sendMessage to a
 * main-looper Handler, and dispatchEvent turns the code into the matching listener callback. After
 * upload, run() derives Wi-Fi instability and cross traffic, stores a SpeedTestResult in the
 * static lastResult and, when the options ask for it, posts a JSON log on another thread, keeping
 * it in the Room database if the post does not return 200.
 */
package com.bradania.android.sdk.speedtest;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.SparseIntArray;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.SCellInfo;
import com.bradania.android.sdk.Public.PacketLossTest;
import com.bradania.android.sdk.Public.PingResult;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupLogEntity;
import com.bradania.android.sdk.api.HttpClientHolder;
import com.bradania.android.sdk.config.AppHashUtil;
import com.bradania.android.sdk.config.AppSettings;
import com.bradania.android.sdk.config.ConfigUtils;
import com.bradania.android.sdk.config.DeviceInfo;
import com.bradania.android.sdk.config.EventTracker;
import com.bradania.android.sdk.config.LocationUtils;
import com.bradania.android.sdk.config.PingTester;
import com.bradania.android.sdk.model.LogSendEvent;
import com.bradania.android.sdk.model.PacketLossResult;
import com.bradania.android.sdk.model.SampleStore;
import com.bradania.android.sdk.model.SignalStrengthCollector;
import com.bradania.android.sdk.model.cell.CellInfoModel;
import com.bradania.android.sdk.model.cell.CellInfoProvider;
import com.bradania.android.sdk.model.signal.SignalInfo;
import com.bradania.android.sdk.playback.BuildInfo;
import com.bradania.android.sdk.playback.PhoneStateHelper;
import com.bradania.android.sdk.services.OutdoorDetector;
import com.bradania.android.sdk.services.UniqueIdChecker;
import com.bradania.android.sdk.services.UpnpManager;
import com.bradania.android.sdk.services.location.LocationCallback;
import com.bradania.android.sdk.speedtest2.ConfigLoader;
import com.bradania.android.sdk.telephony.TelephonyManagerHolder;
import com.bradania.android.sdk.telephony.dominance.DominanceTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SpeedTest implements Runnable {

    // 0 - default sample filtering, otherwise the alternative one
    public static int sortMode = 0;
    /**
     * Written by run() with the result built at the end of a test that reaches the final stage,
     * and read by sendTestResult on the sending thread. It is static, so every instance shares it
     * and a newer test replaces it.
     */
    public static SpeedTestResult lastResult;
    /**
     * Shared by all tests. run() reuses it while it is still initializing or already started and
     * creates a new one otherwise. collectUpnpStats adds one listener per call and asks it to
     * refresh its counters.
     */
    public static UpnpManager upnpManager;
    /**
     * Static store that the download and upload stages overwrite with the raw and filtered sample
     * lists of the latest test.
     */
    public static SampleStore samples = new SampleStore();

    /**
     * Application context taken in start2, so the test never holds an Activity context.
     */
    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * Data subscription id captured in start2. At the end of run() it picks which CellInfoModel
     * becomes the active cell.
     */
    private Integer subscriptionId;

    /**
     * When null, run() picks the best server from the fetched list. When supplied, only UserIP and
     * UserISP are copied onto it from the first fetched entry.
     */
    private Server server = null;
    /**
     * Non-null while a test is running. start2 returns early while it is set, and run() clears it
     * before each return.
     */
    private Thread testThread;
    /**
     * May be null. dispatchEvent then drops every event, so set it before start2 to receive the
     * first callbacks.
     */
    private SpeedTestListener listener;
    /**
     * Loop flag of the Wi-Fi sampling thread. stopWifiThread clears it, and the loop sees the
     * change after its current one-second sleep.
     */
    private boolean wifiActive;
    /**
     * Loop flag of the gateway ping thread. It is set by that thread itself and cleared by
     * stopPingThread or by the thread's finally block.
     */
    private boolean pingActive;
    /**
     * Never null: setOptions swaps a null argument for a default SpeedTestOptions.
     */
    private SpeedTestOptions options = new SpeedTestOptions();
    /**
     * Wi-Fi link samples, one per second from the Wi-Fi thread. Like the other sample lists below
     * it, run() recreates it before the helper threads start and hands it to the result builder as
     * is.
     */
    private ArrayList<Double> linkSpeedSamples;
    /**
     * Gateway round-trip times in milliseconds, parsed from the ping process output.
     */
    private ArrayList<Double> pingToRouterSamples;
    /**
     * Raw RSSI values from WifiManager, one per second. run() later maps them to 0..10 levels for
     * the stability check.
     */
    private ArrayList<Integer> rssiSamples;
    /**
     * Number of download threads in use, recorded once per sampling step so the thread ramp-up can
     * be reported.
     */
    private ArrayList<Integer> downloadUsedThreadSamples;
    /**
     * Number of upload threads in use, recorded once per sampling step.
     */
    private ArrayList<Integer> uploadUsedThreadSamples;
    /**
     * Total MB moved by the download stage, rounded to four decimals. It is compared with app and
     * router counters for cross traffic.
     */
    private double downloadMb;
    /**
     * Total MB moved by the upload stage, rounded to four decimals.
     */
    private double uploadMb;
    /**
     * Final download thread count after any ramp-up, copied into the result.
     */
    private int downloadThreadsUsed;
    /**
     * Final upload thread count after any ramp-up, copied into the result.
     */
    private int uploadThreadsUsed;

    // DOMINANCE
    private SparseIntArray dominanceArray;

    // === Location data
    private double latitude;
    /**
     * The location fields stay 0 until the one-time location callback fires. A zero latitude or
     * longitude makes the city lookup at the end of run() skip the location, and prepareLogData
     * falls back to other location sources.
     */
    private double longitude;
    /**
     * Accuracy in metres from the callback's Location, or 0 when none arrived.
     */
    private double accuracy;
    /**
     * Altitude from the callback's Location, or 0 when none arrived.
     */
    private double altitude;
    /**
     * Speed from the callback's Location, or 0 when none arrived.
     */
    private float speed;
    /**
     * Fix time of the callback's Location. It is not reset by start2, so it keeps the previous
     * test's value if no new fix arrives.
     */
    private long locationTime;

    // Cross-traffic
    private long[] trafficBytes = new long[4];
    /**
     * Collects the error values reported by any UPnP listener. They are appended with no separator
     * and copied into the result as crossTrafficStatsErrors.
     */
    private String upnpErrors = "";

    // Unstable wi-fi
    private boolean wifiUnstable = false;
    // Heavy use of the local network detected
    private boolean crossTraffic = false;

    // Percent deviation threshold: if the value exceeds this threshold - the wi-fi is marked as unstable
    private double instabilityThreshold = 15;

    // Thread to execute ping command and do parsing
    private Thread pingThread;
    // Thread to collect WIFI state: link speed and signal strength
    private Thread wifiThread;
    // Thread to collect cell dominance data
    private Thread cellInfoThread;
    // Thread listening to service state and signal strength changes
    private Thread phoneStateThread;

    /**
     * Receives every SignalStrength callback, including null ones, and provides the summary that
     * prepareLogData attaches to the data subscription entry.
     */
    private SignalStrengthCollector signalSummary;

    // Filtered samples
    private ArrayList<Long> filteredDownloadSamples = new ArrayList<>();
    /**
     * The filtered lists are kept on the instance so prepareLogData can serialize them. Download
     * is refilled by every download stage; upload is refilled only when sortMode is above 0.
     */
    private ArrayList<Long> filteredUploadSamples = new ArrayList<>();

    // === Pre-test PING data
    private List<Float> preTestPingSamples;

    // === TIME POINTS ===
    private long startTime;
    /**
     * startTime is taken just before the ping stage and endTime after the Wi-Fi stability check.
     * Their difference becomes the result length.
     */
    private long endTime;

    /**
     * Built on the main looper in start2. sendMessage drops messages while it is null, so a
     * SpeedTest that was never started through start2 reports nothing.
     */
    private Handler handler;
    /**
     * Volatile because stop() sets it from another thread. run() polls it around the ping stage,
     * and the download and upload loops poll it on their check steps.
     */
    private volatile boolean stopRequested = false;

    /**
     * State code of the latest stage message. It mirrors what was sent but nothing here reads it
     * back.
     */
    private int state;
    /**
     * Minimum pre-test ping in whole milliseconds, or -1 when no ping sample came back.
     */
    private int pingMs;
    /**
     * Mean absolute difference between consecutive pre-test pings, or -1 when fewer than two
     * samples exist.
     */
    private double jitter;
    /**
     * Percentage of the current stage's planned time. It can exceed 100 during download;
     * dispatchEvent caps the reported value.
     */
    private int progress;
    /**
     * Live Mbps during the download stage, smoothed by clampToPrevious; afterwards it holds the
     * filtered final speed. Reset to 0 by start2, so the first live sample is not clamped.
     */
    private double downloadSpeed;
    /**
     * Live Mbps during the upload stage, then the final upload speed. Reset to 0 by start2.
     */
    private double uploadSpeed;

    /**
     * Sliding window of per-interval download rates keyed by insertion time in ms. It is a TreeMap
     * so firstKey() is always the oldest entry, and a second sample in the same millisecond
     * replaces the first.
     */
    TreeMap<Long, Long> downloadWindow = new TreeMap<>();
    /**
     * Same sliding window for the upload stage, cleared at the start of each upload loop.
     */
    TreeMap<Long, Long> uploadWindow = new TreeMap<>();

    /**
     * One-element array holding the phone-state thread's Looper. It is final so the anonymous
     * Runnable can store into it, and stopPhoneStateListener quits that Looper through it.
     */
    final Looper[] loopers = new Looper[1];

    /**
     * Time in ms mapped to ServiceState text. An entry is added only when the hash of the text
     * differs from the previous stored one, so repeated identical states are kept once.
     */
    private HashMap<Long, String> serviceStateMap;
    /**
     * Hash of the last stored ServiceState text, used to skip consecutive duplicates.
     */
    private String lastServiceState = "";

    /**
     * Time in ms mapped to SignalStrength text, deduplicated the same way as serviceStateMap.
     */
    private HashMap<Long, String> signalStrengthMap;
    /**
     * Hash of the last stored SignalStrength text.
     */
    private String lastSignalState = "";

    /**
     * Listener created on the phone-state thread and unregistered in stopPhoneStateListener.
     */
    PhoneStateListener phoneStateListener;

    /**
     * Leaves server null, so run() picks the best server from the fetched list.
     */
    public SpeedTest() {
    }

    /**
     * Uses the given server for all stages. run() still fetches the list to fill in the user's IP
     * and ISP.
     */
    public SpeedTest(Server server) {
        this.server = server;
    }

    /**
     * Call before start2; the stage loops read options throughout the test.
     */
    public void setOptions(SpeedTestOptions options) {
        this.options = options;
        if (options == null) {
            this.options = new SpeedTestOptions();
        }
    }

    /**
     * Entry point. It must be called on a thread that can touch Context, and it returns at once
     * while run() continues on testThread.
     */
    public void start2(Context context) {
        this.telephonyManager = TelephonyManagerHolder.getInstance().getTelephonyManager(context);
        this.subscriptionId = TelephonyManagerHolder.getInstance().getDataSubscriptionId();
        this.context = context.getApplicationContext();
        // The handler is rebuilt on every call, including calls that then return because a test is
        // already running.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchEvent(msg.what, msg.obj);
            }
        };

        // A second start2 while a test runs only logs and returns. Because testThread is cleared
        // before run() ends its teardown, a new test can start while the old helper threads are
        // still being stopped.
        if (testThread != null) {
            EDebug.l("startAsync:testThread != null");
            return;
        }

        // Call flags are shared static state that prepareLogData reports; clearing them here keeps
        // each test's log limited to its own calls.
        PhoneStateHelper.callFlags = "";  // clear calls flags from previous test

        stopRequested = false;

        // The test-started event is sent before the counters below are reset; the listener gets it
        // on the main thread later through the handler.
        state = 1;
        sendMessage(1, true);

        // Resets the per-test numbers so a reused instance does not report values from its
        // previous run.
        progress = 0;

        pingMs = 0;
        jitter = 0.0;
        downloadSpeed = 0.0;
        uploadSpeed = 0.0;
        startTime = 0;
        endTime = 0;
        downloadMb = 0.0;
        uploadMb = 0.0;
        downloadThreadsUsed = 0;
        uploadThreadsUsed = 0;

        // === LOCATION DATA
        latitude = 0.0;
        longitude = 0.0;
        accuracy = 0.0;
        altitude = 0;
        speed = 0;

        // testThread is set back to null on every exit path of run(), which
        // lets start2 launch a new test.
        testThread = new Thread(this);
        // The new thread executes run() on this same object, so all fields above are shared
        // between the caller's thread, the test thread and the helper threads.
        testThread.start();
    }

    /**
     * Looks up the best server without running a test. The network work happens on a new thread
     * and the Server, which may be null, is delivered to the callback on the main thread.
     */
    public static void findBestServer(final Context context, final SpeedTestListener.GetBestServer listener) {
        // This handler casts msg.obj to Server, so only fetchBestServer may post to it.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                listener.getBestServerCallback((Server) msg.obj);
            }
        };
        new Thread(() -> fetchBestServer(context, handler)).start();
    }

    /**
     * Runs on the worker thread; ServerFinder.getBestServer does the blocking lookup and its
     * result travels in message.obj.
     */
    private static void fetchBestServer(final Context context, final Handler handler) {
        Server server = ServerFinder.getBestServer(context);
        Message message = new Message();
        message.obj = server;
        handler.sendMessage(message);
    }

    /**
     * Replaces the listener for all later events, including those already queued on the handler.
     */
    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag. The test stops at its next check: before or after the ping stage, or on
     * a check step of the download or upload loop, which then reports state 9.
     */
    public void stop() {
        EDebug.l("!!! SpeedTest::stopTest()");
        stopRequested = true;
    }

    /**
     * Limits the new value to ±10% of the previous one
     */
    private double clampToPrevious(double prev, double current) {
        // Only a positive previous value clamps. For example, with prev 50 a current 70 becomes 55
        // and a current 40 becomes 45, while a prev of 0 lets the first sample pass unchanged.
        if (prev > 0) {
            if (current > prev * 1.1) current = prev * 1.1;
            else if (current < prev * 0.9) current = prev * 0.9;
        }
        return current;
    }

    /**
     * Runs on the main thread and maps each state code to one listener callback. The Throwable
     * catch keeps a failing listener or a wrong obj type from propagating out of handleMessage.
     */
    private void dispatchEvent(int state, Object obj) {
        try {
            if (listener == null) return;
            // String form of obj, used for the log text and for the speeds of codes 5 and 7, which
            // arrive as numbers.
            String data = String.valueOf(obj);
            switch (state) {
                case 1: // test started
                    listener.onTestStarted();
                    break;
                case 2: // ping started
                    listener.onPingStarted();
                    break;
                case 3: // ping finished
                    // Code 3 carries Integer[]{ping ms, jitter} as built in runPingTest2.
                    Integer[] data1 = (Integer[]) obj;
                    Integer res = data1[0];
                    Integer jitter = data1[1];
                    listener.onPingFinished(res, jitter);
                    break;
                case 4: // download started
                    listener.onDownloadTestStarted();
                    break;
                case 5: // download finished
                    // Codes 5 and 7 carry a Double speed in Mbps that is passed through its string
                    // form.
                    double speed = Double.parseDouble(data);
                    listener.onDownloadTestFinished(speed);
                    break;
                case 6: // upload started
                    listener.onUploadTestStarted();
                    break;
                case 7: // upload finished
                    double upSpeed = Double.parseDouble(data);
                    listener.onUploadTestFinished(upSpeed);
                    break;
                case 8: // test finished
                    // Code 8 carries the built SpeedTestResult.
                    SpeedTestResult testResult = (SpeedTestResult) obj;
                    listener.onTestFinished(testResult);
                    break;
                case 9: // test interrupted
                    EDebug.l("SpeedTestState.TEST_INTERRUPTED -> " + data);
                    listener.onTestInterrupted(data);
                    break;
                case 10: // download progress
                    // Codes 10 and 11 carry Double[]{progress percent, speed Mbps, transferred
                    // MB}. The speed is rounded to two decimals here, and progress above 100 is
                    // capped.
                    Double[] data2 = (Double[]) obj;
                    // For example, 104.0 becomes 100 and 57.9 becomes 57, because intValue
                    // truncates.
                    int progress = data2[0].intValue();
                    double result = AppHashUtil.round(data2[1], 2);
                    if (progress > 100) progress = 100;
                    double downloadedMb = data2[2];
                    listener.onDownloadTestProgress(progress, result, downloadedMb);
                    break;
                case 11: // upload progress
                    Double[] data3 = (Double[]) obj;
                    int progress1 = data3[0].intValue();
                    double result1 = AppHashUtil.round(data3[1], 2);
                    if (progress1 > 100) progress1 = 100;
                    double uploadedMb = data3[2];
                    listener.onUploadTestProgress(progress1, result1, uploadedMb);
                    break;
                // Codes 12, 16 and 17 share one callback that receives the code itself, so the
                // listener can tell a general failure, a wrong ISP and an empty server list apart.
                case 12: // fetch server error
                case 16: // fetch server error: wrong ISP
                case 17: // fetch server error: no servers
                    EDebug.l("SpeedTestState.FETCH_SERVER_ERROR -> " + data);
                    listener.onFetchServerFailed(state);
                    break;
                case 13: // finding best server
                    listener.onFindingBestServerStarted();
                    break;
                case 14: // fatal error
                    EDebug.l("SpeedTestState.TEST_FATAL_ERROR -> " + data);
                    listener.onTestFatalError(data);
                    break;
                case 15: // warning
                    EDebug.l("SpeedTestState.TEST_WARNING -> " + data);
                    listener.onTestWarning(data);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            EDebug.l(t);
        }
    }

    /**
     * Bytes received by this app's UID as reported by TrafficStats, converted to MiB; 52,428,800
     * bytes gives 50.0. run() only uses the difference of two readings, and any exception yields
     * 0.0.
     */
    private double getRxTrafficMb() {
        try {
            int uid = android.os.Process.myUid();
            return TrafficStats.getUidRxBytes(uid) / 1024.0 / 1024.0;
        } catch (Exception e) {
            EDebug.l(e);
        }
        return 0.0;
    }

    /**
     * Same as getRxTrafficMb for bytes sent, used around the upload stage.
     */
    private double getTxTrafficMb() {
        try {
            int uid = android.os.Process.myUid();
            return TrafficStats.getUidTxBytes(uid) / 1024.0 / 1024.0;
        } catch (Exception e) {
            EDebug.l(e);
        }
        return 0.0;
    }

    /**
     * Pings the Wi-Fi gateway for the whole download and upload period and fills
     * pingToRouterSamples. It does nothing when the device is not on Wi-Fi.
     */
    private void startPingThread() {
        if (!AppHashUtil.isWifi(context)) return;

        pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                pingActive = true;
                // Seconds for ping's -w limit; for example 15000 + 15000 + 2000 ms gives 32, and
                // integer division drops any remainder below a second.
                int testDuration = (options.getDownloadTimeMs() + options.getUploadTimeMs() + 2000) / 1000;
                WifiManager wifiManager = (WifiManager) SpeedTest.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The DHCP gateway address is an int that Formatter turns into dotted IPv4 text.
                String gatewayIp = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
                try {
                    String command = "ping -i 1 -n -s 32 -t 128 -w " + testDuration + " -W 10 -v " + gatewayIp;
                    // -s 32               Number of data bytes to be sent
                    // -t                  TTL 128
                    // -i 1                Wait interval seconds between sending each packet
                    // -w testDuration     Specify a timeout, in seconds, before ping exits regardless of how many packets have been received
                    // -W 10               Time to wait for a response, in seconds
                    EDebug.l("SpeedTest:startPingThread: %s", command);
                    // Starts the system ping binary; its standard output is read line by line
                    // below.
                    Process p = Runtime.getRuntime().exec(command);
                    EDebug.l("Ping process after exec() | " + p.toString());
                    // real duration in milliseconds
                    final long duration = System.currentTimeMillis() + (testDuration * 1000);
                    // Only standard output is read; the process's error stream is not consumed
                    // here.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    EDebug.l("Ping process after process.getInputStream()");
                    String line;
                    // The loop ends at end of output, at the deadline, or once pingActive is
                    // false. readLine blocks, so the deadline and the flag are checked only after
                    // each line arrives.
                    while ((line = reader.readLine()) != null && System.currentTimeMillis() < duration && pingActive) {
                        // Line example: 64 bytes from 10.60.254.254: icmp_seq=3 ttl=64 time=4.51 ms
                        try {
                            // Skips the header line and the summary lines that ping prints,
                            // leaving only reply lines.
                            if (line.isEmpty() || line.contains("statistics") || line.contains("min/avg/max/mdev")
                                    || line.contains("bytes of data.") || line.contains(" packets transmitted, ")) continue;
                            // For "time=4.51 ms", start moves past "time=" and end stops at "ms",
                            // giving "4.51 ". Double.valueOf ignores the trailing space and yields
                            // 4.51.
                            if (line.contains("time=")) {
                                int start = line.lastIndexOf("time=");
                                int end = line.lastIndexOf("ms");
                                if (start >= 0 && end >= 0) {
                                    start += 5;
                                    String ping = line.substring(start, end);
                                    double p1 = Double.valueOf(ping);
                                    // A malformed number throws inside the inner try and only that
                                    // line is skipped.
                                    pingToRouterSamples.add(p1);
                                }
                            }
                        } catch (Exception e) {
                            EDebug.l(e);
                        }
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                } finally {
                    // Clears the flag however the loop ended, so a later stopPingThread has
                    // nothing left to signal.
                    pingActive = false;
                }
            }
        });
        pingThread.start();
    }

    /**
     * Runs its own Looper because a PhoneStateListener delivers callbacks on the Looper of the
     * thread that created it. The thread lives until stopPhoneStateListener quits that Looper.
     */
    private void startPhoneStateThread() {
        phoneStateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Stored before the listener is registered so stopPhoneStateListener can quit this
                // Looper.
                loopers[0] = Looper.myLooper();
                phoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        super.onServiceStateChanged(serviceState);
                        if (serviceState != null) {
                            try {
                                // Hashing the state text lets a single string comparison detect a
                                // change from the last stored state.
                                String hash = AppHashUtil.hashString(serviceState.toString());
                                if (!hash.contentEquals(lastServiceState)) {
                                    serviceStateMap.put(System.currentTimeMillis(), serviceState.toString());
                                    lastServiceState = hash;
                                }
                            } catch (Exception e) {
                                EDebug.l(e);
                            }
                        }
                    }

                    @Override
                    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // The summary receives every sample, while the map keeps only samples
                        // whose text changed.
                        try {
                            // SUMMARY STATE
                            signalSummary.addSample(signalStrength);
                            // MAP
                            if (signalStrength != null) {
                                // Same change detection as for service state; the hash is computed
                                // twice, but both values come from the same text.
                                String hash = AppHashUtil.hashString(signalStrength.toString());
                                if (!hash.contentEquals(lastSignalState)) {
                                    signalStrengthMap.put(System.currentTimeMillis(), signalStrength.toString());
                                    lastSignalState = AppHashUtil.hashString(signalStrength.toString());
                                }
                            }
                        } catch (Exception e) {
                            EDebug.l(e);
                        }
                    }
                };
                // Registers for both signal strength and service state. Looper.loop() then blocks
                // this thread and dispatches callbacks until the Looper is quit.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
                Looper.loop();
            }
        });
        phoneStateThread.start();
    }

    /**
     * Once per second takes a cell snapshot and folds it into dominanceArray. interrupt() during
     * the sleep throws, which ends the loop, and any other exception ends it silently as well.
     */
    private void startCellInfoThread() {
        cellInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        DominanceTracker.updateDominance(
                                CellInfoProvider.getSnapshot(SpeedTest.this.context, telephonyManager),
                                dominanceArray);
                        Thread.sleep(1000);
                    }
                } catch (Exception ignored) {

                }
            }
        });
        cellInfoThread.start();
    }

    /**
     * Samples Wi-Fi once per second while wifiActive is true. It does nothing when the device is
     * not on Wi-Fi.
     */
    private void startWifiThread() {
        if (!AppHashUtil.isWifi(context)) return;
        wifiThread = new Thread(() -> {
            try {
                wifiActive = true;
                final WifiManager wifiManager = (WifiManager) SpeedTest.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                while (wifiActive) {
                    // Null values are skipped, so this list can hold fewer entries than
                    // rssiSamples.
                    Integer linkSpeedMbps1 = PhoneStateHelper.getSignalLevel(SpeedTest.this.context);
                    if (linkSpeedMbps1 != null) {
                        linkSpeedSamples.add(linkSpeedMbps1.doubleValue());
                    }
                    // RSSI, read from a fresh connection info each second
                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // RSSI is read from a new WifiInfo each second, since a WifiInfo does not
                    // update after it is fetched.
                    rssiSamples.add(wifiInfo.getRssi());
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
        });
        wifiThread.start();
    }

    /**
     * Clears the flag and interrupts the thread; the ping loop exits after its next output line.
     */
    private void stopPingThread() {
        pingActive = false;
        if (pingThread != null) {
            pingThread.interrupt();
        }
    }

    /**
     * Interrupting wakes the one-second sleep and ends the loop through its exception.
     */
    private void stopCellInfoThread() {
        if (cellInfoThread != null) {
            cellInfoThread.interrupt();
        }
    }

    /**
     * Clears the flag and interrupts the sleep so the thread ends without waiting a full second.
     */
    private void stopWifiThread() {
        wifiActive = false;
        if (wifiThread != null) {
            wifiThread.interrupt();
        }
    }

    /**
     * Unregisters the listener, then quits the Looper so Looper.loop() returns and the thread
     * ends. Any exception, for example loopers[0] still null when the thread never ran, is logged
     * and the interrupt below still runs.
     */
    private void stopPhoneStateListener() {
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
            loopers[0].quit();
        } catch (Exception e) {
            EDebug.l(e);
        }
        try {
            if (phoneStateThread != null) {
                phoneStateThread.interrupt();
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Listener passed when UpnpManager is created or reused in run(). Only key 300 is acted on;
     * its value is appended to upnpErrors.
     */
    private void onUpnpResult(int index, Object value) {
        // 300 - error report
        if (index == 300) {
            EDebug.l("UPnPInternetStats::Error: " + value);
            upnpErrors += value;
        }
    }

    /**
     * Takes one UPnP counter reading for the given slot: 0 and 1 before and after download, 2 and
     * 3 before and after upload. Later, the differences 1 minus 0 and 3 minus 2 are the router's
     * MB for each stage.
     */
    private void collectUpnpStats(final int index) {
        if (!AppHashUtil.isWifi(context)) return;
        // The listener captures the slot index, so each call writes only its own trafficBytes
        // entry.
        UpnpManager.ResultListener listener = new UpnpManager.ResultListener() {
            @Override
            public void onResult(int key, Object value) {
                EDebug.l("getUPnPStats:: index:" + index + " | key:" + key + " | value: " + value);
                boolean isDownloadIndex = index == 0 || index == 1;
                boolean isUploadIndex = index == 2 || index == 3;
                // Download slots accept only key 100 and upload slots only key 200; any other key
                // except 300 is ignored.
                if ((isDownloadIndex && key == 100) || (isUploadIndex && key == 200)) {
                    trafficBytes[index] = Long.valueOf(value.toString());
                } else if (key == 300) {
                    upnpErrors += value;
                }
            }
        };
        upnpManager.addListener(listener);
        upnpManager.refreshStats();
    }

    /**
     * Runs on its own thread at the end of run(). It reads the static lastResult and gives
     * prepareLogData a clone of dominanceArray together with the maps and the summary.
     */
    private void sendTestResult() {
        try {
            EDebug.l("Sending result thread STARTED!");
            EDebug.l("##### Lat:" + latitude + " Lon:" + longitude);

            SpeedTestResult lastResult = SpeedTest.lastResult;
            if (lastResult != null) {
                prepareLogData(context, lastResult, dominanceArray.clone(), serviceStateMap, signalStrengthMap, signalSummary);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        EDebug.l("Sending result thread FINISHED!");
    }

    /** Stops the packet loss test and the outdoor detector that run() starts once a server is chosen. */
    private void stopPacketLossAndOutdoor() {
        // The outdoor setting is read from config again here, so the detector is stopped only when
        // outdoor detection is enabled at this moment.
        PacketLossTest.stopTest();
        if (ConfigLoader.loadConfig(context).isOutdoorEnabled()) {
            OutdoorDetector.getInstance(context).stop();
        }
    }

    /**
     * Stops all four helpers in this order. An exception from any of them is swallowed and skips
     * the stops after it.
     */
    private void stopAllThreads() {
        try {
            stopPhoneStateListener();
            stopWifiThread();
            stopPingThread();
            stopCellInfoThread();
        } catch (Exception e) {

        }
    }

    /**
     * Sends 10 pings to the server and sets pingMs and jitter. Returns true on every path, so
     * run() does not end the test at this stage.
     */
    public boolean runPingTest2() {
        try {
            EDebug.l("runPingTest:begin");
            state = 2;
            sendMessage(2, true);

            int packetsToSent = 10;
            PingResult result =
                    PingTester.ping(server.Domain, packetsToSent, 5, 0.2);
            // Copies the ping results so preTestPingSamples does not share the PingResult's list.
            preTestPingSamples = new ArrayList<>(result.array);
            // jitter
            List<Float> jitterFloats = new ArrayList<>();
            // Jitter is the mean absolute difference between neighbouring pings: 20, 24, 21 gives
            // differences 4 and 3 and a jitter of 3.5.
            float currentJitter = 0f;
            float previousPing = -1;
            for (float ping : preTestPingSamples) {
                if (previousPing != -1) {
                    float j = Math.abs(ping - previousPing);
                    jitterFloats.add(j);
                    currentJitter += j;
                }
                previousPing = ping;
            }
            EDebug.l("SpeedTest::runPingTest():Ping array: " + Arrays.toString(preTestPingSamples.toArray()));
            EDebug.l("SpeedTest::runPingTest():Jitter array: " + Arrays.toString(jitterFloats.toArray()));

            // pingMs uses the minimum round trip reported by PingTester, cut to whole ms, so 19.8
            // becomes 19.
            if (preTestPingSamples.isEmpty()) {
                pingMs = -1;
            } else {
                pingMs = (int) result.min;
            }
            if (jitterFloats.isEmpty()) {
                jitter = -1;
            } else {
                jitter = currentJitter / jitterFloats.size();
            }
            EDebug.l("SpeedTest::runPingTest():Ping: " + pingMs);
            EDebug.l("SpeedTest::runPingTest():Jitter: " + jitter);
            // Connectivity is checked after the pings. Without a connection the stage reports code
            // 9 instead of code 3.
            if (AppHashUtil.isConnected(context)) {
                state = 3;
                // The jitter is cut to an int for the event, so 3.5 is reported as 3.
                Integer[] record = new Integer[]{
                        this.pingMs,
                        (int) this.jitter
                };
                sendMessage(state, record);
            } else {
                state = 9;
                sendMessage(9, "No connection. PING stage");
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return true;
    }


    /**
     * Downloads from the server on several threads for options.getDownloadTimeMs(), adds one byte
     * delta per sampling step to bytesReceivedList and sets downloadSpeed and downloadMb. Returns
     * false, after sending code 9, on connection timeout, lost connection or stop.
     */
    public boolean runDownloadTest(int targetThreadCount, List<Long> bytesReceivedList) {
        EDebug.l("runDownloadTest: %d", targetThreadCount);

        List<Long> transferRateBps = new ArrayList<>();
        state = 4;
        sendMessage(4, true);

        // Retrieve address
        String fileUrl;
        // A server with Id 0 uses its custom download URL; any other server uses the fixed file
        // under its download folder.
        if (server.Id != null && server.Id == 0) {
            fileUrl = server.CustomDownloadURL;
        } else {
            fileUrl = server.Scheme + "://" + server.Domain + server.DownloadFolderPath + "image31.jpg";
        }

        // Create threads
        DownloadThread[] downloadThreads = new DownloadThread[options.getAdditionalThreadsCount() + targetThreadCount];
        // Spare threads beyond targetThreadCount are created now but started only when the
        // measured speed calls for them. Each gets a random query parameter so every request has a
        // distinct URL.
        for (int threadIndex = 0; threadIndex < downloadThreads.length; threadIndex++) {
            // add a unique GET parameter
            downloadThreads[threadIndex] = new DownloadThread(threadIndex, fileUrl + "?getId=" + UUID.randomUUID().toString());
        }

        // Only the initial target count is started.
        for (int i = 0; i < targetThreadCount; i++) {
            downloadThreads[i].start();
        }

        // Polls without sleeping until any started thread reports bytes. After connectionTimeoutMs
        // every thread, started or not, is flagged stopped and the stage fails.
        boolean flagReady = false;
        long waitEnd = System.currentTimeMillis() + options.getConnectionTimeoutMs();
        while (!flagReady) {
            for (int t = 0; t < targetThreadCount; t++) {
                if (downloadThreads[t].getBytes() != 0) {
                    flagReady = true;
                    break;
                } else if (System.currentTimeMillis() > waitEnd) {
                    // Connection timeout
                    for (DownloadThread downloadThread : downloadThreads) {
                        downloadThread.stopped = true;
                    }
                    state = 9;
                    sendMessage(9, "Connection timeout. DOWNLOAD stage");
                    return false;
                }
            }
        }

        // The window is cleared so rates from an earlier run do not enter this one.
        downloadWindow.clear();
        long startTimeMs = System.currentTimeMillis();
        // timeStart and lastBytes mark the start of the current interval, so each step's rate
        // covers only the bytes since the previous step.
        long timeStart = startTimeMs;
        long timeElapsed = 0;
        long lastBytes = 0;
        // Loop while the threads do their work
        while (true) {
            try {
                long bytesReceived = 0;
                boolean isLoading = true;

                // The connection and stop check runs only when the progress percent is a multiple
                // of 19: 0, 19, 38, 57, 76, 95. With 10000 ms planned, 1900 ms elapsed gives 19
                // and triggers it; the first pass, at 0, always checks.
                if ((int) (timeElapsed * 100 / options.getDownloadTimeMs()) % 19 == 0) {
                    if (!AppHashUtil.isConnected(context) || stopRequested) {
                        for (DownloadThread downloadThread : downloadThreads) {
                            downloadThread.stopped = true;
                        }
                        String info = "No connection or 'stop threads' action. DOWNLOAD stage";
                        state = 9;
                        sendMessage(9, info);
                        return false;
                    }
                }

                // One sampling step; its length comes from options.getDownloadSampleTimeMs().
                AppHashUtil.sleep((long) options.getDownloadSampleTimeMs());
                long timeNow = System.currentTimeMillis();
                // isLoading ends true only when every started thread reports busy, and bytes are
                // summed over the started threads only.
                for (int i = 0; i < targetThreadCount; i++) {
                    isLoading = isLoading && downloadThreads[i].isBusy();
                    bytesReceived += downloadThreads[i].getBytes();
                }

                timeElapsed = timeNow - startTimeMs;
                // bytes * 8 / ms gives kbit/s: 2,500,000 bytes after 2000 ms gives 10,000. The
                // second rate uses only this interval's bytes and time.
                long transferRateBPS = bytesReceived * 8 / (timeElapsed);
                long currentTransferRate = (bytesReceived - lastBytes) * 8 / (timeNow - timeStart);
                transferRateBps.add(currentTransferRate);
                // The delta stored here is what the result later carries as download samples.
                bytesReceivedList.add(bytesReceived - lastBytes);
                // With the sliding window on, entries older than
                // getDownloadValidSlidingWindowTimeMs() are dropped before the newest rate is
                // added.
                if (options.isValidSlidingWindow()) {
                    // remove old values
                    while (!downloadWindow.isEmpty() && System.currentTimeMillis() - downloadWindow.firstKey() > options.getDownloadValidSlidingWindowTimeMs()) {
                        downloadWindow.remove(downloadWindow.firstKey());
                    }
                    downloadWindow.put(System.currentTimeMillis(), currentTransferRate);
                }
                // calculate average value
                long accumulatedRate = 0;
                for (int i = 0; i < transferRateBps.size(); i++) {
                    accumulatedRate += transferRateBps.get(i);
                }
                // Speed in Mbps is the larger of the cumulative rate and the mean of the interval
                // rates: rates 8000 and 12000 average 10000, cumulative 9500, so 10.0 Mbps. With
                // the window on, the window mean replaces it.
                double currentSpeed = Math.max(transferRateBPS, accumulatedRate / transferRateBps.size()) / 1000.0;
                if (options.isValidSlidingWindow()) {
                    accumulatedRate = 0L;
                    for (Long time : downloadWindow.keySet()) {
                        accumulatedRate += downloadWindow.get(time);
                    }
                    currentSpeed = accumulatedRate / downloadWindow.size() / 1000.0;
                }
                // add Threads
                if (currentSpeed / options.getSpeedLimitForAdditionalThreadsMbps() > targetThreadCount) {
                    // launch additional thread
                    if ((targetThreadCount + 1) < downloadThreads.length) {
                        // next
                        targetThreadCount++;
                    }
                    // When speed per thread exceeds getSpeedLimitForAdditionalThreadsMbps(), one
                    // more thread is allowed, for example 60 Mbps over a 25 Mbps limit is 2.4
                    // against 2 threads. The count stays below the array length, and the loop
                    // starts any allowed thread still in NEW state.
                    for (int i = 0; i < targetThreadCount; i++) {
                        if (downloadThreads[i].getState() == Thread.State.NEW) {
                            downloadThreads[i].start();
                        }
                    }
                }
                // Records the thread count used at this step, one entry per step.
                downloadUsedThreadSamples.add(targetThreadCount);
                // Progress is not capped here; dispatchEvent caps it at 100 for the listener.
                progress = (int) ((timeElapsed * 100) / options.getDownloadTimeMs());
                // The live value moves at most 10% per step, so a jump from 50 to 70 is shown as
                // 55.
                downloadSpeed = clampToPrevious(downloadSpeed, currentSpeed);
                // Transferred MB are converted from the cumulative byte count.
                sendMessage(10, new Double[]{(double) progress, downloadSpeed, (double) (bytesReceived / 1024.0 / 1024.0)});
                // Loops again only while time remains and at least one started thread reports not
                // busy. Otherwise, or after a logged exception, control reaches the break below.
                if (timeElapsed < options.getDownloadTimeMs() && !isLoading) {
                    lastBytes = bytesReceived;
                    timeStart = timeNow;
                    continue;
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            break;
        }

        // The total counts the started threads only, and those threads are flagged to stop.
        long totalBytes = 0;
        for (int i = 0; i < targetThreadCount; i++) {
            totalBytes += downloadThreads[i].getBytes();
            downloadThreads[i].stopped = true;
        }

        // save all collected samples
        samples.downloadSamples = transferRateBps;
        // filter
        List<Long> filteredSamples;
        // sortMode 0 uses filterSamples; any other value uses filterSamplesAlt. Both take the full
        // list of interval rates.
        if (sortMode == 0) {
            filteredSamples = AppHashUtil.filterSamples(transferRateBps);
        } else {
            filteredSamples = AppHashUtil.filterSamplesAlt(transferRateBps);
        }
        // The instance copy is what prepareLogData writes as FilteredDownloadSamples.
        filteredDownloadSamples.clear();
        filteredDownloadSamples.addAll(filteredSamples);
        samples.filteredDownloadSamples = filteredSamples;
        long averageSpeed = 0L;
        for (int i = 0; i < filteredSamples.size(); i++) {
            averageSpeed += filteredSamples.get(i);
        }
        // The final speed is the integer mean of the filtered kbit/s rates divided by 1000, so
        // 9,999 and 10,001 give 10.0 Mbps.
        double currentSpeed = averageSpeed / filteredSamples.size() / 1000.0;

        progress = 100;
        // MiB from total bytes, rounded to four decimals.
        downloadMb = AppHashUtil.round(totalBytes / 1024.0 / 1024.0, 4);

        // The filtered speed replaces the smoothed live value, and this final value is what code 5
        // reports.
        downloadSpeed = currentSpeed;
        state = 5;
        sendMessage(5, currentSpeed);
        downloadThreadsUsed = targetThreadCount;

        // Short pause between the end of the download and the caller's next step; run() counts it
        // in the download time.
        AppHashUtil.sleep(500);

        EDebug.l("runDownloadTest:end");
        return true;
    }

    /**
     * Uploads for options.getUploadTimeMs() using the thread class chosen by testType: 0
     * HttpUploadThread to the upload script URL, 1 DomainUploadThreadAlt and 2 DomainUploadThread
     * to the server domain. Returns false, after code 9, on timeout, lost connection or stop.
     */
    public boolean runUploadTest2(int targetThreadCount, List<Long> bytesSendList, int testType) {
        EDebug.l("runUploadTest: %d", targetThreadCount);
        List<Long> transferRateBps = new ArrayList<>();
        state = 6;
        sendMessage(6, true);
        // Retrieve URL
        String fileUrl;
        // A server with Id 0 uses its custom upload URL; any other server uses its upload script
        // path.
        if (server.Id != null && server.Id == 0) {
            fileUrl = server.CustomUploadURL;
        } else {
            fileUrl = server.Scheme + "://" +
                    server.Domain +
                    server.UploadFolderPath +
                    "upload." + server.Script;
        }

        // As in download, the spare threads are created up front and started only during ramp-up.
        UploadThread[] uploadThreads = new UploadThread[options.getAdditionalThreadsCount() + targetThreadCount];
        switch (testType) {
            case 0:
                for (int threadIndex = 0; threadIndex < uploadThreads.length; threadIndex++) {
                    uploadThreads[threadIndex] = new HttpUploadThread(threadIndex, fileUrl + "?getId=" + UUID.randomUUID().toString());
                }
                break;
            case 1:
                for (int threadIndex = 0; threadIndex < uploadThreads.length; threadIndex++) {
                    uploadThreads[threadIndex] = new DomainUploadThreadAlt(threadIndex, server.Domain);
                }
                break;
            case 2:
                for (int threadIndex = 0; threadIndex < uploadThreads.length; threadIndex++) {
                    uploadThreads[threadIndex] = new DomainUploadThread(threadIndex, server.Domain);
                }
                break;
        }

        // Launch threads
        for (int i = 0; i < targetThreadCount; i++) {
            // Starts only the initial target count; they prepare and report isReady before
            // sending.
            uploadThreads[i].start();
        }
        // Upload starts in two phases: wait until every started thread is ready, then call begin
        // on all of them so they start sending together.
        boolean isLoading = false;

        // Wait until all started threads are ready
        while (!isLoading) {
            // Polls without sleeping and without a timeout until every started thread reports
            // ready.
            isLoading = true;
            for (int i = 0; i < targetThreadCount; i++) {
                isLoading = isLoading && uploadThreads[i].isReady();
            }
        }
        // get ready to upload data
        EDebug.l("SpeedTest::runUploadTest(): ALL THREADS ARE READY!");
        // Releases all started threads at once.
        for (int i = 0; i < targetThreadCount; i++) {
            uploadThreads[i].begin(true);
        }
        isLoading = false;
        // The timeout for first bytes is measured from the moment begin was called.
        long waitEnd = System.currentTimeMillis() + options.getConnectionTimeoutMs();

        // Same first-bytes wait as download. On timeout every thread, started or not, is halted.
        while (!isLoading) {
            for (int t = 0; t < targetThreadCount; t++) {
                if (uploadThreads[t].getBytes() != 0) {
                    isLoading = true;
                    break;
                } else if (System.currentTimeMillis() > waitEnd) {
                    // Connection timeout
                    for (UploadThread uploadThread : uploadThreads) {
                        uploadThread.halt();
                    }
                    state = 9;
                    sendMessage(9, "Connection timeout. UPLOAD stage");
                    return false;
                }
            }
        }

        // Cleared so no rate from an earlier upload remains in the window.
        this.uploadWindow.clear();
        long startTimeMs = System.currentTimeMillis();
        long timeStart = startTimeMs;
        long timeElapsed = 0;
        long lastBytes = 0;
        double currentSpeed = 0;
        Exception exception = null;
        // Loop while the threads do their work
        uploadLoop:
        while (true) {
            try {
                // Progress is computed from the previous step's elapsed time, before this step's
                // sleep. The check runs at multiples of 19 percent, as in download.
                int progressStep = (int) (timeElapsed * 100 / options.getUploadTimeMs());
                if (progressStep % 19 == 0) {
                    if (!AppHashUtil.isConnected(context) || stopRequested) {
                        for (UploadThread uploadThread : uploadThreads) {
                            uploadThread.halt();
                        }
                        String info = "No connection or 'stop threads' action. UPLOAD stage";
                        state = 9;
                        sendMessage(9, info);
                        return false;
                    }
                }

                // One sampling step; its length comes from options.getUploadSampleTimeMs().
                AppHashUtil.sleep((long) options.getUploadSampleTimeMs());
                long timeNow = System.currentTimeMillis();
                long bytesReceived = 0;
                isLoading = true;
                // Bytes sent are summed over the started threads, and isLoading ends true only
                // when all of them report busy.
                for (int i = 0; i < targetThreadCount; i++) {
                    isLoading = isLoading && uploadThreads[i].isBusy();

                    bytesReceived += uploadThreads[i].getBytes();
                }
                timeElapsed = timeNow - startTimeMs;
                long timeElapsed2 = timeNow - timeStart;
                // Same kbit/s units as download: cumulative rate over total time and interval rate
                // over this step's time.
                long transferRateBPS = bytesReceived * 8 / timeElapsed;
                long currentTransferRate = (bytesReceived - lastBytes) * 8 / timeElapsed2;
                transferRateBps.add(currentTransferRate);
                // The per-step byte delta becomes the result's upload samples and
                // samples.uploadSamples.
                bytesSendList.add(bytesReceived - lastBytes);
                if (options.isValidSlidingWindow()) {
                    // remove old values
                    while (!uploadWindow.isEmpty() && System.currentTimeMillis() - uploadWindow.firstKey() > options.getUploadValidSlidingWindowTimeMs()) {
                        uploadWindow.remove(uploadWindow.firstKey());
                    }
                    uploadWindow.put(System.currentTimeMillis(), currentTransferRate);
                }
                // calculate average value
                long accumulatedRate = 0;
                for (int i = 0; i < transferRateBps.size(); i++) {
                    accumulatedRate += transferRateBps.get(i);
                }
                // Same speed rule as download: the larger of the cumulative and the mean interval
                // rate, or the window mean when the sliding window is on.
                currentSpeed = Math.max(transferRateBPS, accumulatedRate / transferRateBps.size()) / 1000.0;
                if (options.isValidSlidingWindow()) {
                    accumulatedRate = 0L;
                    for (Long time : uploadWindow.keySet()) {
                        accumulatedRate += uploadWindow.get(time);
                    }
                    currentSpeed = accumulatedRate / uploadWindow.size() / 1000.0;
                }

                // Extra upload threads are only considered after 40 percent of the planned time.
                // New threads are started and begun in one step, and a failure while starting one
                // leaves the loop with that exception recorded.
                if (progressStep >= 40) {
                    if (currentSpeed / options.getSpeedLimitForAdditionalThreadsMbps() > targetThreadCount) {
                        // launch additional threads
                        if ((targetThreadCount + 1) < uploadThreads.length) {
                            // next
                            targetThreadCount++;
                            for (int t = 0; t < targetThreadCount; t++) {
                                try {
                                    if (uploadThreads[t].getState() == Thread.State.NEW) {
                                        uploadThreads[t].start();
                                        uploadThreads[t].begin(true);
                                    }
                                } catch (Exception e) {
                                    exception = e;
                                    break uploadLoop;
                                }
                            }
                        }
                    }
                }

                // The cast binds to currentSpeed before multiplying, so 12.7 Mbps gives 12 * 16384
                // = 196,608, and speeds under 1 Mbps give 0. The setter is static and applies to
                // HttpUploadThread, whatever testType is.
                HttpUploadThread.setChunkSize((int) currentSpeed * 16384);
                // Records the thread count used at this step.
                uploadUsedThreadSamples.add(targetThreadCount);
                // sample scope end
                progress = (int) ((timeElapsed * 100) / options.getUploadTimeMs());
                // The live upload value moves at most 10% per step, as in download.
                uploadSpeed = clampToPrevious(uploadSpeed, currentSpeed);
                // Progress shown during the loop stops at 99; only the final event below reports
                // 100.
                if (progress > 99) {
                    progress = 99;
                }
                sendMessage(11, new Double[]{(double) progress, uploadSpeed, (double) (bytesReceived / 1024.0 / 1024.0)});
                // When the planned time is used up, all threads, started or not, are halted and
                // the loop is forced to end.
                if (timeElapsed >= options.getUploadTimeMs()) {
                    for (int i = 0; i < uploadThreads.length; i++) {
                        uploadThreads[i].halt();
                    }
                    isLoading = true;
                }
                // The loop also ends when every started thread reports busy. Before leaving, a
                // final progress event reports 100 with the last speed.
                if (isLoading) {
                    sendMessage(11, new Double[]{(double) 100, uploadSpeed, (double) (bytesReceived / 1024.0 / 1024.0)});
                    break;
                }
                // Moves the interval start forward so the next step's rate covers only new bytes.
                lastBytes = bytesReceived;
                timeStart = timeNow;
            } catch (Exception e) {
                exception = e;
                break;
            }
        }

        // An exception in the loop ends the stage early but it still completes with the samples
        // gathered so far and returns true.
        if (exception != null) {
            EDebug.l(exception);
        }

        // Counts bytes from every thread, including spares that never started, and halts them all.
        long totalBytes = 0;
        for (int i = 0; i < uploadThreads.length; i++) {
            totalBytes += uploadThreads[i].getBytes();
            uploadThreads[i].halt();
        }

        // save upload bytes samples
        samples.uploadSamples = bytesSendList;

        // Without testType 2 and with sortMode 0, no filtering happens and the final speed stays
        // the last live currentSpeed. If both apply, the filterSamplesAlt result wins.
        List<Long> filteredSamples = null;
        if (testType == 2) {
            filteredSamples = AppHashUtil.filterSamples(transferRateBps);
            long averageSpeed = 0;
            for (int i = 0; i < filteredSamples.size(); i++) {
                averageSpeed += filteredSamples.get(i);
            }
            currentSpeed = averageSpeed / filteredSamples.size() / 1000.0;
            samples.filteredUploadSamples = filteredSamples;
        }

        // Only this branch fills the instance list filteredUploadSamples that prepareLogData
        // writes.
        if (sortMode > 0) {
            // alt mode
            filteredSamples = AppHashUtil.filterSamplesAlt(transferRateBps);

            long averageSpeed = 0;
            for (int i = 0; i < filteredSamples.size(); i++) {
                averageSpeed += filteredSamples.get(i);
            }
            // The same integer mean of kbit/s divided by 1000 as in download.
            currentSpeed = averageSpeed / filteredSamples.size() / 1000.0;

            filteredUploadSamples.clear();
            filteredUploadSamples.addAll(filteredSamples);
            samples.filteredUploadSamples = filteredSamples;
        }

        // Final speed and MB are set, and code 7 reports the final speed.
        progress = 100;
        uploadMb = AppHashUtil.round(totalBytes / 1024.0 / 1024.0, 4);
        uploadSpeed = currentSpeed;
        state = 7;
        sendMessage(7, currentSpeed);
        // Final upload thread count after any ramp-up, copied into the result.
        uploadThreadsUsed = targetThreadCount;
        AppHashUtil.sleep(500);
        EDebug.l("runUploadTest:end");
        return true;
    }

    /**
     * Builds the JSON log for one result and always ends in sendLogs. Any exception stops adding
     * fields, adds the message under ERROR and the partial object is still sent.
     */
    private void prepareLogData(Context context, SpeedTestResult testResult, SparseIntArray dominanceArray, HashMap<Long, String> serviceStateMap, HashMap<Long, String> signalStrengthMap, SignalStrengthCollector signalSummary) {
        EDebug.l("SpeedTest:prepareDataForLogs - START");

        JSONObject jsonObject = new JSONObject();
        // LOCATION
        Location loc = null;
        String OS = "";

        try {

            // The result's location is used only when latitude, longitude and accuracy are all
            // non-zero. Otherwise the last known location is tried, then the fallback location.
            if (testResult.getLocationLatitude() != 0 && testResult.getLocationLongitude() != 0 && testResult.getLocationAccuracy() != 0) {
                // Rebuilds a Location from the result so the lookups below take one input type.
                loc = new Location("fused");
                loc.setLatitude(testResult.getLocationLatitude());
                loc.setLongitude(testResult.getLocationLongitude());
                loc.setAccuracy(testResult.getLocationAccuracy());
                loc.setAltitude(testResult.getLocationAltitude());
                if (testResult.locationTime != null)
                    loc.setTime(testResult.locationTime);
                loc.setSpeed(testResult.getLocationSpeed());

            } else {
                // LOCATION (LAST UPDATED)
                loc = LocationUtils.getLastKnownLocation(context, 8000);
                // The fallback is used only when no last known location is returned.
                if (loc == null) {
                    loc = LocationUtils.getFallbackLocation(context);
                }

                // A location found here is written back into the result, so the stored result
                // matches what the log reports.
                if (loc != null) {
                    testResult.setLocationLatitude((float) loc.getLatitude());
                    testResult.setLocationLongitude((float) loc.getLongitude());
                    testResult.setLocationAccuracy(loc.getAccuracy());
                    testResult.setLocationAltitude(loc.getAltitude());
                    testResult.setLocationSpeed(loc.getSpeed());
                    testResult.locationTime = loc.getTime();
                }
            }

            OS = AppHashUtil.getOs();
            DeviceInfo.addInfo(context, jsonObject);

            // Link bandwidth estimates from the active network are added when available; any
            // failure here is ignored.
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    int down = networkCapabilities.getLinkDownstreamBandwidthKbps();
                    int up = networkCapabilities.getLinkUpstreamBandwidthKbps();

                    jsonObject.put("DownstreamBandwidth", down);
                    jsonObject.put("UpstreamBandwidth", up);
                }
            } catch (Exception ignored) {

            }

            // Country and city come from the chosen location, which may be null.
            String country = LocationUtils.getCountryCode(context, loc);
            String city = LocationUtils.getCityName(context, loc, true);
            String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
            String pckgName = context.getPackageName();
            Boolean isCharging = AppHashUtil.isCharging(context);
            String activeConnection = AppHashUtil.getActiveConnection(context, telephonyManager);

            // Charging is written as 1 or 0 only when the state is known.
            if (isCharging != null)
                jsonObject.put("Charging", isCharging ? 1 : 0);

            if (loc != null) {
                JSONObject jsonLoc = new JSONObject();
                // Latitude, longitude and altitude are rounded to five decimals and accuracy and
                // speed to two.
                jsonLoc.put("Latitude", AppHashUtil.round(loc.getLatitude(), 5));
                jsonLoc.put("Longitude", AppHashUtil.round(loc.getLongitude(), 5));
                jsonLoc.put("Accuracy", AppHashUtil.round((double) loc.getAccuracy(), 2));
                jsonLoc.put("Provider", loc.getProvider());
                jsonLoc.put("Altitude", AppHashUtil.round(loc.getAltitude(), 5));
                jsonLoc.put("Speed", AppHashUtil.round((double) loc.getSpeed(), 2));
                jsonLoc.put("Time", loc.getTime());
                jsonObject.put("Location", jsonLoc);
            }
            if (country != null && !country.isEmpty()) {
                jsonObject.put("CountryCode", country);
            }
            if (city != null && !city.isEmpty()) {
                jsonObject.put("CityName", city);
            }
            // Call flags collected since start2 cleared them.
            if (!PhoneStateHelper.callFlags.isEmpty()) {
                jsonObject.put("CF", PhoneStateHelper.callFlags);
            }
            // Set by run() when link level or RSSI varied above the threshold.
            if (wifiUnstable) {
                jsonObject.put("isUnstableWifi", true);
            }
            // Set by run() when cross traffic exceeded 10% of a measured speed.
            if (crossTraffic) {
                jsonObject.put("isCrossTraffic", true);
            }

            // The service state map, signal map and signal summary go into the data subscription's
            // own entry, found under the key subId_ plus the id. The whole subscriptions object is
            // attached whenever it is non-empty.
            JSONObject subscriptions = TelephonyManagerHolder.getSubscriptions(context);
            if (subscriptions != null && subscriptions.length() > 0) {
                Integer subId = TelephonyManagerHolder.getInstance().getDataSubscriptionId();
                if (subId != null && subscriptions.has("subId_" + subId)) {
                    JSONObject jsonObject2 = (JSONObject) subscriptions.get("subId_" + subId);
                    try {
                        if (!serviceStateMap.isEmpty()) {
                            // A copy of the map is serialized.
                            jsonObject2.put("ServiceStateMap", AppHashUtil.toJsonString(new HashMap(serviceStateMap)));
                        }
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                    try {
                        SignalInfo signalInfo = AppSettings.getInstance(context).getSignalInfo();
                        // The signal map is added only when the settings report signal info as
                        // available; the summary is added either way.
                        if (!signalStrengthMap.isEmpty() && signalInfo != null && signalInfo.available) {
                            jsonObject2.put("SignalStrengthsMap", AppHashUtil.toJsonString(new HashMap(signalStrengthMap)));
                        }
                        jsonObject2.put("SignalStrengthsSummary", signalSummary.getSummary());
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
                jsonObject.put("Subscriptions", subscriptions);
            }

            String uniqueId;
            // The unique id is replaced by NONE when UniqueIdChecker reports it disabled for the
            // country.
            if (UniqueIdChecker.isDisabled(context, country))
                uniqueId = "NONE";
            else
                uniqueId = AppSettings.getInstance(context).getUniqueId();


            // Compact pipe-separated summary of the result, ending with TestStatus OK or ERROR
            // from isValid().
            String info =
                    "Time=" + testResult.getDate().getTime() +
                            "|Domain=" + testResult.getServer().Domain +
                            "|Server=" + testResult.getServer().printInfo() +
                            "|ServerID=" + testResult.getServer().Id +
                            "|PacketLoss=" + testResult.getPacketLoss() +
                            "|PacketLossUL=" + testResult.getPacketLossUL() +
                            "|PacketLossDL=" + testResult.getPacketLossDL() +
                            "|Ping=" + testResult.getPing() +
                            "|Jitter=" + testResult.getJitter() +
                            "|DownloadSpeed=" + testResult.getDownloadSpeed() +
                            "|UploadSpeed=" + testResult.getUploadSpeed() +
                            "|TestLength=" + testResult.getLength() +
                            "|IP=" + testResult.UserIP;
            if (testResult.isValid()) {
                info += "|TestStatus=OK";
            } else {
                info += "|TestStatus=ERROR";
            }
            // Outdoor data is added only when outdoor detection is enabled in config.
            if (ConfigLoader.loadConfig(context).isOutdoorEnabled() == true)
                OutdoorDetector.addLocation(context, loc, jsonObject);

            // DOWNLOAD / UPLOAD TRANSFERRED DATA
            jsonObject.put("DownloadTransferredMb", testResult.getDownloadTransferredMb());
            jsonObject.put("UploadTransferredMb", testResult.getUploadTransferredMb());
            // Custom Download / Upload Server
            if (testResult.getServer().CustomDownloadURL != null) {
                jsonObject.put("CustomServerDownloadURL", testResult.getServer().CustomDownloadURL);
            }
            if (testResult.getServer().CustomUploadURL != null) {
                jsonObject.put("CustomServerUploadURL", testResult.getServer().CustomUploadURL);
            }
            // CROSS TRAFFIC
            if (testResult.getDownloadCrossTrafficSpeed() != null) {
                jsonObject.put("DownloadCrossTrafficSpeed", testResult.getDownloadCrossTrafficSpeed());
            }

            if (testResult.getUploadCrossTrafficSpeed() != null) {
                jsonObject.put("UploadCrossTrafficSpeed", testResult.getUploadCrossTrafficSpeed());
            }

            if (testResult.getDownloadCrossTrafficTransferredMb() != null) {
                jsonObject.put("DownloadCrossTrafficMb", testResult.getDownloadCrossTrafficTransferredMb());
            }
            if (testResult.getUploadCrossTrafficTransferredMb() != null) {
                jsonObject.put("UploadCrossTrafficMb", testResult.getUploadCrossTrafficTransferredMb());
            }

            if (testResult.getCrossTrafficStatsErrors() != null && !testResult.getCrossTrafficStatsErrors().isEmpty()) {
                jsonObject.put("CrossTrafficStatsErrors", testResult.getCrossTrafficStatsErrors());
            }

            jsonObject.put("DownloadThreadsUsed", testResult.getDownloadThreadsUsed());
            jsonObject.put("UploadThreadsUsed", testResult.getUploadThreadsUsed());

            // The dominance data is included only when the tracker recorded any entry.
            if (dominanceArray.size() > 0) {
                jsonObject.put("PoorDominance", AppHashUtil.sparseArrayToJsonString(dominanceArray));
            }

            // Each list becomes values joined with a trailing bar, so pings 20.0 and 24.0 give
            // 20.0|24.0|. An empty list gives an empty string and its key is left out below.
            String preTestPingSamples = "";
            for (Float t : testResult.getPreTestPingSamples()) {
                preTestPingSamples += t + "|";
            }

            String downloadSamples = "";
            for (Long t : testResult.getDownloadSamples()) {
                downloadSamples += t + "|";
            }

            String uploadSamples = "";
            for (Long t : testResult.getUploadSamples()) {
                uploadSamples += t + "|";
            }

            String linkSpeedSamples = "";
            for (Double t : testResult.getLinkSpeedSamples()) {
                linkSpeedSamples += t + "|";
            }

            String pingToRouterSamples = "";
            for (Double t : testResult.getPingToRouterSamples()) {
                pingToRouterSamples += t + "|";
            }

            String downloadThreadSamples = "";
            for (Integer t : testResult.getDownloadUsedThreadSamples()) {
                downloadThreadSamples += t + "|";
            }

            String uploadThreadSamples = "";
            for (Integer t : testResult.getUploadUsedThreadSamples()) {
                uploadThreadSamples += t + "|";
            }

            String rssiSamplesStg = "";
            String rssiSamplesLevelsStg = "";
            for (Integer i : testResult.getRSSISamples()) {
                rssiSamplesStg += i + "|";
                // Each RSSI value is also mapped to a level from 0 to 10.
                rssiSamplesLevelsStg += WifiManager.calculateSignalLevel(i, 11) + "|";
            }

            // filtered samples

            String filteredDownloadSamplesStg = "";
            // These come from the instance lists, not from the result.
            for (Long t : filteredDownloadSamples) {
                filteredDownloadSamplesStg += t + "|";
            }
            if (!filteredDownloadSamplesStg.isEmpty()) {
                jsonObject.put("FilteredDownloadSamples", filteredDownloadSamplesStg);
            }

            String filteredUploadSamplesStg = "";
            for (Long t : filteredUploadSamples) {
                filteredUploadSamplesStg += t + "|";
            }
            if (!filteredUploadSamplesStg.isEmpty()) {
                jsonObject.put("FilteredUploadSamples", filteredUploadSamplesStg);
            }

            // === adding
            if (!downloadThreadSamples.isEmpty()) {
                jsonObject.put("DownloadUsedThreadSamples", downloadThreadSamples);
            }
            if (!uploadThreadSamples.isEmpty()) {
                jsonObject.put("UploadUsedThreadSamples", uploadThreadSamples);
            }
            // PING
            if (!preTestPingSamples.isEmpty()) {
                jsonObject.put("PreTestPingSamples", preTestPingSamples);
            }
            // DOWNLOAD SAMPLES
            if (!downloadSamples.isEmpty()) {
                jsonObject.put("DownloadSamples2", downloadSamples);
            }
            // UPLOAD SAMPLES
            if (!uploadSamples.isEmpty()) {
                jsonObject.put("UploadSamples2", uploadSamples);
            }
            if (!linkSpeedSamples.isEmpty()) {
                jsonObject.put("WifiLinkSpeedSamples", linkSpeedSamples);
            }

            // PING TO ROUTER SAMPLES
            if (!pingToRouterSamples.isEmpty()) {
                jsonObject.put("PingToRouterSamples", pingToRouterSamples);
            }

            // RSSI SIGNAL SAMPLES
            if (!rssiSamplesStg.isEmpty()) {
                jsonObject.put("WifiRSSISamples", rssiSamplesStg);
            }
            if (!rssiSamplesLevelsStg.isEmpty()) {
                jsonObject.put("WifiRSSISamplesLevels", rssiSamplesLevelsStg);
            }

            // TEST OPTIONS
            if (testResult.getTestOptions() != null && testResult.getTestOptions().getJsonObject().length() > 0) {
                jsonObject.put("TestOptions", testResult.getTestOptions().getJsonObject());
            }

            String customTag = AppSettings.getInstance(context).getCustomerTag();

            if (customTag != null && !customTag.isEmpty()) {
                jsonObject.put("CustomerTag", customTag);
            }

            String customerId = AppSettings.getInstance(context).getCustomerId();
            if (customerId != null && !customerId.isEmpty()) {
                jsonObject.put("CustomerID", customerId);
            }

            // Default subscription, data subscription and phone count are each added only when
            // known.
            Integer subId = TelephonyManagerHolder.getInstance().getDefaultSubscriptionId();
            if (subId != null) {
                jsonObject.put("DefaultSubId", subId);
            }

            Integer dataSubId = TelephonyManagerHolder.getInstance().getDataSubscriptionId();
            if (dataSubId != null) {
                jsonObject.put("DefaultDataSubId", dataSubId);
            }

            Integer phoneCount = TelephonyManagerHolder.getInstance().getPhoneCount(context);
            if (phoneCount != null) {
                jsonObject.put("PhoneCount", phoneCount);
            }

            // The fields from here on are added unconditionally, except OS, which is skipped when
            // empty.
            AppHashUtil.addSystemInfo(context, jsonObject);
            jsonObject.put("MSISDN", AppSettings.getInstance(context).getMsisdn());
            jsonObject.put("UserID", AppSettings.getInstance(context).getUserId());
            jsonObject.put("BatteryLev", AppHashUtil.getBatteryLevel(context));
            jsonObject.put("AvailableRAM", AppHashUtil.getAvailableRam(context));
            jsonObject.put("TestID", testResult.getTestUUID());
            jsonObject.put("Timestamp", testResult.getDate().getTime());
            jsonObject.put("Brand", Build.BRAND);
            jsonObject.put("Device", Build.DEVICE);
            jsonObject.put("Hardware", Build.HARDWARE);
            jsonObject.put("BuildId", Build.ID);
            jsonObject.put("ActiveConnection", activeConnection);
            jsonObject.put("DeviceInfo", deviceInfo);
            jsonObject.put("PackageName", pckgName);
            jsonObject.put("TestResult", info);
            jsonObject.put("UniqueID", uniqueId);
            // Version joins a fixed SDK version string with the host app's version name.
            jsonObject.put("Version", "4.2.262" + "|" + BuildInfo.getVersionName(context));
            jsonObject.put("OSVersion", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            if (OS != null && !OS.isEmpty()) jsonObject.put("OS", OS);

        } catch (Exception e) {
            try {
                jsonObject.put("ERROR", e.getMessage());
            } catch (JSONException jsonException) {
                EDebug.l(jsonException);
            }
            EDebug.l(e);
        }

        // Sending happens on the thread that called prepareLogData, the thread started at the end
        // of run().
        sendLogs(context, jsonObject);
    }

    /**
     * Posts the log to the configured server plus /logs. A 200 reply is tracked as sent; any other
     * reply, or an exception that leaves response at 0, stores the log in the Room database with a
     * Backup time.
     */
    private void sendLogs(Context context, JSONObject logData) {
        String url = ConfigLoader.loadConfig(context).getLogServer();
        // set custom logger if exists
        String customLogS = ConfigUtils.getConfigString(context);
        // A configured string from ConfigUtils overrides the log server URL when present.
        if (customLogS != null) {
            url = customLogS;
        }

        // check permission
        if (url.contains("logger.vendor.example")) {
            // For that one host, posting needs the config permission. Without it the log is
            // dropped and no backup is stored.
            if (!ConfigLoader.loadConfig(context).hasPermission()) {
                EDebug.l("SpeedTest::sendToLogS - permission denied");
                return;
            }
        }

        EDebug.l("SpeedTest::sendToLogS: " + url);
        // Stays 0 when the request throws, which sends control to the backup branch.
        int response = 0;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), logData.toString());
            response = HttpClientHolder.getInstance().service.postLogs(url + "/logs", body).execute().code();
        } catch (Exception e) {
            EDebug.l("Error send logS : " + e);
        }
        if (response == 200) {
            EDebug.l("SpeedTest::sendToLogS:Success");
            Bundle bundle = new Bundle();
            bundle.putString("state", "ST_SENT");

            // The full log text is added to the bundle only when shouldLogData allows it.
            if (AppHashUtil.shouldLogData(context)) {
                bundle.putString("data", logData.toString());
            }
            EventTracker.getInstance().track(context, EventTracker.Event.LOG_S_SENT_RESULT);
            EventTracker.getInstance().trackLogEvent(context, LogSendEvent.Type.SENT_LOG_S);

            AppHashUtil.logBundle(context, bundle);
        } else {
            try {
                EDebug.l("! SpeedTest::sendToLogs:BACKUP! -> " + logData.toString());
                // The Backup field records when the log was stored, and it is part of the data
                // saved to the database.
                logData.put("Backup", System.currentTimeMillis());

                // The DAO insert takes an array, so the single entity is wrapped in one.
                BackupLogEntity[] entities = new BackupLogEntity[1];
                BackupLogEntity entity = new BackupLogEntity();
                entity.timestamp = System.currentTimeMillis();
                entity.type = "logS";
                entity.data = logData.toString();
                entities[0] = entity;
                AppDatabase.getInstance(context).logDao().insert(entities);

                EventTracker.getInstance().track(context, EventTracker.Event.LOG_S_BACKUP_RESULT);
                EventTracker.getInstance().trackLogEvent(context, LogSendEvent.Type.DB_LOG_S);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
    }

    /**
     * Posts an already-serialized log with the same URL and permission rules as sendLogs. Returns
     * true only on a 200 reply; nothing is stored or tracked here.
     */
    public static boolean sendBackupLogs(Context context, String logData) {
        EDebug.l("SpeedTest:SendBackupToLogS - START");

        String url = ConfigLoader.loadConfig(context).getLogServer();
        // set custom logger if exists
        String customLogS = ConfigUtils.getConfigString(context);
        if (customLogS != null) {
            url = customLogS;
        }

        // check permission
        if (url.contains("logger.vendor.example")) {
            if (!ConfigLoader.loadConfig(context).hasPermission()) {
                EDebug.l("SpeedTest::sendToLogS - permission denied");
                return false;
            }
        }

        EDebug.l("SpeedTest::sendToLogS: " + url);
        int response = 0;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), logData);
            response = HttpClientHolder.getInstance().service.postLogs(url + "/logs", body).execute().code();
        } catch (Exception e) {
            EDebug.l("Error send logS : " + e);
        }
        if (response == 200) {
            return true;
        }
        return false;
    }

    /**
     * A new Message is created for each call; when handler is null, as before start2, the message
     * is dropped.
     */
    private void sendMessage(final int state, Object obj) {
        Message message = new Message();
        message.what = state;
        message.obj = obj;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Test body on testThread: UPnP setup, location request, server fetch, ping, helper threads,
     * download, upload, stability and cross-traffic checks, then result and log. Each failure path
     * reports through sendMessage and returns.
     */
    @Override
    public void run() {
        EDebug.l("Runnable:begin");

        // If the shared manager is still initializing, this test's listener is added to it. If it
        // is missing or not started, a new one is created with the listener. Otherwise it is
        // reused without adding the listener.
        UpnpManager.ResultListener upnpListener = (key, value) -> SpeedTest.this.onUpnpResult(key, value);
        if (upnpManager != null && !upnpManager.isInitFinished()) {
            EDebug.l("BaseProbe:UPnPInternetStats::initUPnP: !isInitFinished()");
            upnpManager.addListener(upnpListener);
        } else if (upnpManager == null || !upnpManager.isStarted()) {
            upnpManager = new UpnpManager(context, upnpListener);
            upnpManager.start();
        }

        // The location arrives asynchronously and may come at any time. Only the values set before
        // the result is built at the end are used.
        LocationUtils.requestOneTimeLocation(context, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                EDebug.l("SpeedTest::requestOneTimeLocation");
                if (location != null) {
                    EDebug.l("SpeedTest::requestOneTimeLocation:Location -> " + location);
                    SpeedTest.this.latitude = location.getLatitude();
                    SpeedTest.this.longitude = location.getLongitude();
                    SpeedTest.this.accuracy = location.getAccuracy();
                    SpeedTest.this.altitude = location.getAltitude();
                    SpeedTest.this.speed = location.getSpeed();
                    SpeedTest.this.locationTime = location.getTime();
                }
            }

            @Override
            public void onFailed(String reason) {
                EDebug.l("@ SpeedTest::requestOneTimeLocation:onFailed: " + reason);
            }
        });

        // New collections each run, created before any helper thread starts so each thread writes
        // into this test's lists.
        linkSpeedSamples = new ArrayList<>();
        pingToRouterSamples = new ArrayList<>();
        rssiSamples = new ArrayList<>();
        downloadUsedThreadSamples = new ArrayList<>();
        uploadUsedThreadSamples = new ArrayList<>();
        dominanceArray = new SparseIntArray();
        serviceStateMap = new HashMap<>();
        signalStrengthMap = new HashMap<>();
        signalSummary = new SignalStrengthCollector();

        // Code 13 tells the listener that the server search has begun.
        state = 13;
        sendMessage(13, true);

        // A null response means the fetch failed entirely and is reported as code 12.
        Response<List<Server>> response = ServerFinder.fetchServers(context);
        if (response == null) {
            // Unable to retrieve servers
            sendMessage(12, "Server is NULL");
            testThread = null;
            return;
        } else if (!response.isSuccessful()) {
            // An error body containing ISP mismatch is reported as code 16, any other error as
            // code 12. A failure reading the body reports nothing, and the test still ends.
            try {
                String errorBody = response.errorBody().string();
                if (errorBody.contains("ISP mismatch")) {
                    sendMessage(16, "Wrong ISP network to perform test");
                } else {
                    sendMessage(12, "Server is NULL");
                }
            } catch (Exception ignored) {

            }
            testThread = null;
            return;
        }

        // An empty or missing list is reported as code 17.
        List<Server> servers = response.body();
        // Check servers
        if (servers == null || servers.isEmpty()) {
            // No servers available
            sendMessage(17, "No servers");
            testThread = null;
            return;
        }

        // Find best server
        if (this.server == null) {
            // A null pick is reported as code 12 and the test ends.
            Server bestServer = ServerFinder.pickBestServer(context, servers);
            if (bestServer != null) {
                this.server = bestServer;
            } else {
                // Unable to retrieve servers
                sendMessage(12, "Server is NULL");
                testThread = null;
                return;
            }
        } else {
            // A server given by the caller keeps its own address and only takes the user's IP and
            // ISP from the first fetched server.
            this.server.UserIP = servers.get(0).UserIP;
            this.server.UserISP = servers.get(0).UserISP;
        }

        // START PACKET LOSS
        PacketLossTest.startTest(context, this.server.Domain, 250, 2112);

        // The outdoor detector runs alongside the test; each exit after this point stops it
        // together with the packet loss test.
        if (ConfigLoader.loadConfig(context).isOutdoorEnabled() == true) {
            EDebug.l("Outdoor detection: enabled");
            OutdoorDetector.getInstance(context).start();
        }

        // First stop check, before any measurement traffic is sent.
        if (stopRequested) {
            state = 9;
            sendMessage(9, "'stop threads' action. before PING stage");
            stopPacketLossAndOutdoor();
            testThread = null;
            return;
        }


        // The test length counts from here, so server selection is not included.
        startTime = System.currentTimeMillis();
        boolean result = runPingTest2();
        if (!result) {
            stopPacketLossAndOutdoor();
            testThread = null;
            return;
        }

        // Second stop check, between ping and download.
        if (stopRequested) {
            state = 9;
            sendMessage(9, "'stop threads' action. after PING stage");
            stopPacketLossAndOutdoor();
            testThread = null;
            return;
        }
        // Marked running only from here on; the failure paths below clear it, and so does the
        // normal end.
        AppHashUtil.setTestRunning(context, true);

        // wait up to 2.5 seconds for the UPnP initialization
        for (int i = 0; i < 25 && !upnpManager.isInitFinished(); i++) {
            AppHashUtil.sleep(100);
        }

        // The helpers start after the UPnP wait. The Wi-Fi and ping helpers return at once when
        // not on Wi-Fi, while the cell and phone-state helpers always run.
        startWifiThread();
        startPingThread();
        startCellInfoThread();
        startPhoneStateThread();

        AppHashUtil.sleep(500);

        // App receive counter and UPnP slot 0 are read just before download so both describe the
        // same stretch of time.
        double downloadTMbBefore = getRxTrafficMb();
        collectUpnpStats(0);

        long timeDownloadStartMs = System.currentTimeMillis();
        ArrayList<Long> bytesRead = new ArrayList<>();

        // The configured thread count is forced to 1 when useSingleThread says so for this
        // connection.
        int downloadThreads = options.getDownloadThreadsCount();
        if (AppHashUtil.useSingleThread(context, telephonyManager)) {
            downloadThreads = 1;
        }

        // On a failed stage the collectors, the packet loss test and the outdoor detector are
        // stopped, and no result is built or sent.
        boolean downloadResult = runDownloadTest(downloadThreads, bytesRead);
        // A failed download ends the test with no result. The helpers, the packet loss test and
        // the outdoor detector are stopped.
        if (!downloadResult) {
            testThread = null;
            AppHashUtil.setTestRunning(context, false);
            stopAllThreads();
            stopPacketLossAndOutdoor();
            return;
        }
        // Download time includes the wait for first bytes and the 500 ms pause at the end of
        // runDownloadTest.
        long timeDownloadMs = System.currentTimeMillis() - timeDownloadStartMs;

        double downloadTMbAfter = getRxTrafficMb();
        // All bytes this app received during the download stage, test traffic included.
        double crossTrafficDownloadMb = downloadTMbAfter - downloadTMbBefore;

        // UPnP slot 1 closes the download window.
        collectUpnpStats(1);

        AppHashUtil.sleep(500);

        // App send counter and UPnP slot 2 open the upload window.
        double uploadTMbBefore = getTxTrafficMb();
        collectUpnpStats(2);

        long timeUploadStartMs = System.currentTimeMillis();
        ArrayList<Long> uploadBytesSend = new ArrayList<>();

        // Same single-thread rule as for download.
        int uploadThreads = options.getUploadThreadsCount();
        if (AppHashUtil.useSingleThread(context, telephonyManager)) {
            uploadThreads = 1;
        }

        boolean uploadResult = runUploadTest2(uploadThreads, uploadBytesSend, options.getSpeedTestType());
        // Same teardown as a failed download, without a result.
        if (!uploadResult) {
            testThread = null;
            AppHashUtil.setTestRunning(context, false);
            stopAllThreads();
            stopPacketLossAndOutdoor();
            return;
        }
        long timeUploadMs = System.currentTimeMillis() - timeUploadStartMs;

        // All bytes this app sent during the upload stage.
        double uploadTMbAfter = getTxTrafficMb();
        double crossTrafficUploadMb = uploadTMbAfter - uploadTMbBefore;

        // UPnP slot 3 closes the upload window.
        collectUpnpStats(3);

        // Stops the Wi-Fi, ping and cell helpers. The phone-state listener keeps running until
        // stopAllThreads at the very end.
        stopWifiThread();
        stopPingThread();
        stopCellInfoThread();

        AppHashUtil.sleep(500);

        // RSSI values become levels 0 to 10 so their deviation is comparable to the link samples.
        ArrayList<Double> rssiPercents = new ArrayList<>();
        for (Integer sample : rssiSamples) {
            rssiPercents.add((double) WifiManager.calculateSignalLevel(sample, 11));
        }
        // Percent deviation of each series; either one above 15 marks Wi-Fi as unstable and sends
        // a code 15 warning.
        double linkSpeedPercentDeviation = AppHashUtil.calculateDeviation(linkSpeedSamples);
        double rssiSignalPercentDeviation = AppHashUtil.calculateDeviation(rssiPercents);
        EDebug.l("=== linkSpeedPercentDeviation: " + AppHashUtil.round(linkSpeedPercentDeviation, 2) + "% | RSSISignalPercentDeviation: " + AppHashUtil.round(rssiSignalPercentDeviation, 2) + "%");
        // Check deviation
        if (linkSpeedPercentDeviation > instabilityThreshold || rssiSignalPercentDeviation > instabilityThreshold) {
            // The flag is later written to the log as isUnstableWifi.
            wifiUnstable = true;
            String info = "Your wi-fi is unstable at the moment";
            sendMessage(15, info);
        }

        // Speed test scope end time
        endTime = System.currentTimeMillis();
        // Null means a value could not be derived; it stays null in the result.
        Float downloadCrossTrafficMbps = null;
        Float uploadCrossTrafficMbps = null;
        Float downloadCrossTrafficMb = null;
        Float uploadCrossTrafficMb = null;

        try {
            // Difference between router DL/UL and speed test DL/UL
            double download_crossTrafficMB = (trafficBytes[1] - trafficBytes[0]) / 1024. / 1024.;
            // Local copies shadow the fields for the log output below.
            double downloadMb = this.downloadMb;
            double timeDownloadSeconds = timeDownloadMs / 1000.;

            EDebug.l("DL -> Router MB: " + download_crossTrafficMB + " | Test MB: " + downloadMb + " | TS_App: " + crossTrafficDownloadMb + " | Time: " + timeDownloadSeconds);

            double upload_crossTrafficMB = (trafficBytes[3] - trafficBytes[2]) / 1024. / 1024.;
            double uploadMb = this.uploadMb;
            double timeUploadSeconds = timeUploadMs / 1000.;

            EDebug.l("UL -> Router MB: " + upload_crossTrafficMB + " | Test MB: " + uploadMb + " | TS_App: " + crossTrafficUploadMb + " | Time: " + timeUploadSeconds);

            // Router MB for each stage, from the UPnP counter differences.
            downloadCrossTrafficMb = (trafficBytes[1] - trafficBytes[0]) / 1024f / 1024f;
            uploadCrossTrafficMb = (trafficBytes[3] - trafficBytes[2]) / 1024f / 1024f;

            // The larger of the test's own MB and the app's counter is taken as the traffic this
            // test caused.
            double downloadMax = Math.max(downloadMb, crossTrafficDownloadMb);
            double uploadMax = Math.max(uploadMb, crossTrafficUploadMb);

            // Router MB minus that traffic, in megabits per second: router 60 MB, app 52 MB, test
            // 50 MB over 16 s gives (60 - 52) * 8 / 16 = 4.0.
            downloadCrossTrafficMbps = (float) ((downloadCrossTrafficMb - downloadMax) * 8 / timeDownloadSeconds);
            uploadCrossTrafficMbps = (float) ((uploadCrossTrafficMb - uploadMax) * 8 / timeUploadSeconds);

            // rounding
            downloadCrossTrafficMbps = AppHashUtil.roundFloat(downloadCrossTrafficMbps, 2);
            uploadCrossTrafficMbps = AppHashUtil.roundFloat(uploadCrossTrafficMbps, 2);
            downloadCrossTrafficMb = AppHashUtil.roundFloat(downloadCrossTrafficMb, 4);
            uploadCrossTrafficMb = AppHashUtil.roundFloat(uploadCrossTrafficMb, 4);
        } catch (Exception e) {
            EDebug.l(e);
        }

        // A negative value means the router counted less than the test, so it is dropped to null.
        if (downloadCrossTrafficMbps != null && downloadCrossTrafficMbps < 0) {
            EDebug.l("# downloadCrossTrafficMbps -> downloadCrossTrafficMbps < 0");
            downloadCrossTrafficMbps = null;
        }
        if (uploadCrossTrafficMbps != null && uploadCrossTrafficMbps < 0) {
            EDebug.l("# uploadCrossTrafficMbps -> uploadCrossTrafficMbps < 0");
            uploadCrossTrafficMbps = null;
        }

        // Cross traffic above 10% of the final speed sets crossTraffic and sends a warning: with
        // 30 Mbps download, 4.0 exceeds 3.0 and triggers it.
        if (downloadCrossTrafficMbps != null &&
                downloadCrossTrafficMbps > downloadSpeed * 0.10) {
            crossTraffic = true;
            String info = "Heavy use on your local network (download)";
            sendMessage(15, info);
        }

        if (uploadCrossTrafficMbps != null &&
                uploadCrossTrafficMbps > uploadSpeed * 0.10) {
            crossTraffic = true;
            String info = "Heavy use on your local network (upload)";
            sendMessage(15, info);
        }

        EDebug.l("downloadCrossTrafficMbps -> " + downloadCrossTrafficMbps);
        EDebug.l("uploadCrossTrafficMbps -> " + uploadCrossTrafficMbps);
        EDebug.l("UPnP stats errors -> " + upnpErrors);

        // Manufacturer and model joined with a bar, stored in the result.
        String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;

        List<SCellInfo> sCellInfoArrayList = new ArrayList<>();

        // The first model is the default active cell and is replaced by a model whose subscription
        // matches the data subscription; with several matches the last one wins.
        List<CellInfoModel> cellInfoModelArray = CellInfoModel.getAll(context);
        CellInfoModel activeCell = cellInfoModelArray.get(0);
        try {
            for (CellInfoModel cellInfoModel : cellInfoModelArray) {
                Integer subscriptionId = this.subscriptionId;
                if (subscriptionId != null && cellInfoModel.subscriptionId == subscriptionId.intValue()) {
                    activeCell = cellInfoModel;
                }
                // Each model is loaded before conversion. An exception stops the loop and keeps
                // the entries converted so far.
                cellInfoModel.load(context);
                sCellInfoArrayList.add(cellInfoModel.toSCellInfo());
            }
        } catch (Exception e) { }

        String connectionTypeHuman = activeCell.connectionTypeHuman;
        // On Wi-Fi the connection type is -1; otherwise it is the active cell's type.
        int connectionType = AppHashUtil.isWifi(context) ? -1 : activeCell.connectionType;
        String cityName = null;
        try {
            // City is looked up only when the callback gave a non-zero latitude and longitude.
            if (this.latitude != 0 && this.longitude != 0) {
                Location loc = new Location("");
                loc.setLatitude(this.latitude);
                loc.setLongitude(this.longitude);
                loc.setAccuracy((float) this.accuracy);
                cityName = LocationUtils.getCityName(context, loc, true);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        // The builder takes the live sample lists by reference, with jitter cut to an int and
        // speeds narrowed to float.
        SpeedTestResult.Builder resultBuilder = new SpeedTestResult.Builder(context)
                .date(new Date())
                .targetServer(server)
                .locationTime(locationTime)
                .indoorOutdoorStatus(OutdoorDetector.getStatus())
                .setUserIP(server.UserIP)
                .setUserISP(server.UserISP)
                .ping(pingMs)
                .downloadSpeed((float) downloadSpeed)
                .uploadSpeed((float) uploadSpeed)
                .length(endTime - startTime)
                .latitude(latitude)
                .longitude(longitude)
                .accuracy(accuracy)
                .speed(this.speed)
                .altitude(altitude)
                .downloadTransferredMb(downloadMb)
                .uploadTransferredMb(uploadMb)
                .downloadSamples(bytesRead)
                .uploadSamples(uploadBytesSend)
                .pingToRouterSamples(pingToRouterSamples)
                .linkSpeedSamples(linkSpeedSamples)
                .RSSISamples(rssiSamples)
                .downloadCrossTrafficSpeed(downloadCrossTrafficMbps)
                .uploadCrossTrafficSpeed(uploadCrossTrafficMbps)
                .downloadCrossTrafficTransferredMb(downloadCrossTrafficMb)
                .uploadCrossTrafficTransferredMb(uploadCrossTrafficMb)
                .crossTrafficStatsErrors(upnpErrors)
                .downloadThreadsUsed(downloadThreadsUsed)
                .uploadThreadsUsed(uploadThreadsUsed)
                .testOptions(options)
                .jitter((int) jitter)
                .preTestPingSamples(preTestPingSamples)
                .downloadUsedThreadSamples(downloadUsedThreadSamples)
                .uploadUsedThreadSamples(uploadUsedThreadSamples)
                .deviceInfo(deviceInfo)
                .connectionType(connectionType)
                .connectionTypeHuman(connectionTypeHuman)
                .cityName(cityName)
                .cellInfoList(sCellInfoArrayList);


        // SET PACKET_LOSS RESULT
        PacketLossResult packetLossResult = PacketLossTest.getPacketLoss();
        // Packet loss fields are set only when the packet loss test produced a result.
        if (packetLossResult != null) {
            resultBuilder
                    .packetLoss(packetLossResult.total)
                    .packetLossUL(packetLossResult.upload)
                    .packetLossDL(packetLossResult.download);
        }

        // Stored before code 8 is sent, so the listener and the sending thread see the same
        // result.
        lastResult = resultBuilder.build();

        // Stopped after the packet loss result has been read into the builder.
        stopPacketLossAndOutdoor();

        state = 8;
        sendMessage(8, lastResult);

        // send result
        if (options.isSendResultsToBradaNia()) {
            // The log is built and sent on its own thread, which reads lastResult and instance
            // fields while this thread carries on with teardown.
            new Thread(() -> sendTestResult()).start();
        }
        // Cleared before the helpers are stopped, so start2 can launch a new test while this
        // teardown is still running.
        testThread = null;
        stopAllThreads();

        // Clears the running mark set after the ping stage.
        AppHashUtil.setTestRunning(context, false);
    }
}
