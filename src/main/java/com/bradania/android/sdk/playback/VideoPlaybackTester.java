/*
 * Estimates how well a video URL would play by downloading it while modelling a player buffer, and
 * reports the results as a pipe-delimited key=value string. runServerPlaybackTest samples a
 * normal-quality URL for about two seconds and then switches to a high or low URL based on the
 * measured rate. runUrlPlaybackTest instead takes one URL directly. Both can first require a
 * non-empty server list, and both end in runPlaybackTest. That method runs downloadAndMeasure on a
 * new thread, polls the shared running flag until the download stops or the timeout passes, then
 * calls finishMeasurement and formats the counters. Every chunk read calls updatePlaybackState,
 * which advances simulated playback time and counts stalls.
 */
package com.bradania.android.sdk.playback;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.config.AppHashUtil;
import com.bradania.android.sdk.server.api.ServersClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Response;

public class VideoPlaybackTester {
    private String url;
    public String bitRate;
    public String videoHeight;
    /**
     * Total bytes downloaded so far by downloadAndMeasure; the static methods declare a local of
     * the same name, so the instance code uses this.bytesRead.
     */
    private long bytesRead = 0;

    /**
     * Seconds of media that must be buffered before playback starts or resumes; it scales
     * startThreshold.
     */
    private long bufferFactor = 2;
    private long downloadStartTime = 0;
    /**
     * Bytes needed in the buffer to start or resume, equal to bufferFactor * fileRate * 1000.
     */
    private double startThreshold = 0;
    /**
     * Media consumption rate in bytes per millisecond, derived from content length over duration
     * or from the metadata bit rate.
     */
    private double fileRate = 0;
    private boolean playing = false;
    /**
     * Cleared by finishMeasurement or by a failed download; the download loop and the polling loop
     * in runPlaybackTest both stop on it.
     */
    private boolean running = true;
    private boolean started = false;
    private long requestTime = 0;
    private double playedBytes = 0;

    public double startDataRate = 0;
    public double playerDataRate = 0;

    public int playingFails = 0;
    public int rebufferEvents = 0;
    public long timeToFirstByte = 0;
    public long startTime = 0;
    public long timeBeforeFail = 0;
    public long playingTime = 0;
    private long lastTickTime = 0;

    /**
     * Called after every chunk read, so simulated time advances only in read-sized steps. For
     * example, with fileRate 100 bytes/ms, startThreshold is 200,000 bytes. Once bytesRead reaches
     * that, playback starts. After 3000 ms of playing, playedBytes is 300,000, and if only 300,000
     * bytes have arrived, playback stalls and rebufferEvents increases.
     */
    private void updatePlaybackState() {
        if (playing) {
            // Only time spent playing is added; while paused, lastTickTime still moves forward, so
            // stalled intervals are left out of playingTime.
            if (lastTickTime > 0) playingTime += System.currentTimeMillis() - lastTickTime;
            playedBytes = playingTime * fileRate;
            if (playedBytes >= bytesRead) {
                playing = false; // rebuffer
                rebufferEvents++;
            }
        } else if (!started) {
            if (bytesRead >= startThreshold) {
                // Milliseconds from the request to the first start, which includes the
                // metadata-free connection time and the initial buffering.
                startTime = System.currentTimeMillis() - requestTime;
                // Bytes times 8 over elapsed milliseconds gives bits per millisecond, the same
                // unit that resolutionForRate thresholds use.
                startDataRate = (bytesRead * 8) / (System.currentTimeMillis() - (downloadStartTime * 1.0d));
                startPlayback();
            }
        } else if (bytesRead - playedBytes >= startThreshold) startPlayback();
        lastTickTime = System.currentTimeMillis();
    }

    private void startPlayback() {
        started = true;
        playing = true;
    }

    public static String runServerPlaybackTest(Context ctx, String testParams) throws InterruptedException {

        // The server list is only checked for presence; its contents are not used afterwards.
        Response<List<Server>> response = ServersClient.getServers(ctx);
        if (response == null) return "|ERROR=GetServers";
        List<Server> serversList = response.body();
        if (serversList == null || serversList.isEmpty()) return "|ERROR=GetServers";

        StringBuilder result = new StringBuilder();
        byte[] buffer = new byte[32 * 1024];
        int bytesRead;
        double testRate = 0;
        HttpURLConnection connection = null;
        String url = "", normalUrl = "", highUrl = "", lowUrl = "";
        long timeout = 20000;

        // split takes a regex, so the bar is quoted to split on a literal "|".
        String[] params = testParams.split(Pattern.quote("|"));
        for (String param : params) {
            // Each substring offset equals the length of its prefix. A non-numeric timeout value
            // makes parseLong throw out of the method.
            if (param.startsWith("normalUrl=")) normalUrl = param.substring(10);
            if (param.startsWith("lowUrl=")) lowUrl = param.substring(7);
            if (param.startsWith("highUrl=")) highUrl = param.substring(8);
            if (param.startsWith("timeout=")) timeout = Long.parseLong(param.substring(8));
        }

        try {
            url = normalUrl;
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            AppHashUtil.applyRequestHeaders(connection);

            InputStream inputStream = connection.getInputStream();
            long testStartTime = System.currentTimeMillis();
            long totalBytesRead = 0, testTime = 0;

            // Sample the download for about two seconds; a stream that ends earlier gives no rate
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                totalBytesRead += bytesRead;
                testTime = System.currentTimeMillis() - testStartTime;
                if (testTime > 2000) break;
            }
            // Bits per millisecond. For example, 3,000,000 bytes in 2100 ms gives about 11,429,
            // which sits between the two switch thresholds, so url stays normalUrl.
            if (testTime > 2000) testRate = (totalBytesRead * 8) / (testTime * 1.0D);
            inputStream.close();

        } catch (Exception e) {
            result.append("|PlayingStatus=" + "fail");
            EDebug.l(e);
        } finally {
            if (connection != null) connection.disconnect();
        }

        // A zero rate with no exception returns an empty string; after an exception it returns
        // only the fail status.
        if (testRate > 0) {
            // Above 16384 the high URL is used, below 8192 the low URL, and otherwise the
            // normalUrl set before the sample.
            if (testRate > 16384) url = highUrl;
            else if (testRate < 8192) url = lowUrl;
            return runPlaybackTest(url, timeout);
        } else return result.toString();

    }

    public static String runUrlPlaybackTest(Context ctx, String testParams) throws InterruptedException {
        long timeout = 20000;
        String url = "";
        boolean ignoreOperatorCheck = false;
        String[] params = testParams.split(Pattern.quote("|"));

        for (String param : params) {
            if (param.startsWith("url=")) url = param.substring(4);
            if (param.startsWith("timeout=")) timeout = Long.parseLong(param.substring(8));
            if (param.startsWith("ignoreOperatorCheck=")) ignoreOperatorCheck = Boolean.parseBoolean(param.substring(20));
        }

        // Boolean.parseBoolean is true only for "true" in any case, so any other value keeps the
        // server check.
        if (!ignoreOperatorCheck) {
            Response<List<Server>> response = ServersClient.getServers(ctx);
            if (response == null) return "|ERROR=GetServers";
            List<Server> serversList = response.body();
            if (serversList == null || serversList.isEmpty()) return "|ERROR=GetServers";
        }
        return runPlaybackTest(url, timeout);
    }

    public static String runPlaybackTest(String source, long timeout) throws InterruptedException {
        long startTimestamp = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        VideoPlaybackTester player = new VideoPlaybackTester(source);
        // The download runs on its own thread while this thread polls every 200 ms; results are
        // read from the same player object afterwards.
        new Thread(player::downloadAndMeasure).start();
        while (player.running && System.currentTimeMillis() - startTimestamp < timeout) Thread.sleep(200); // wait until the download stops or the timeout passes
        // Stops the download loop at its next read and fills playerDataRate if the download was
        // still in progress.
        player.finishMeasurement();
        // startTime stays 0 when the buffer never reached startThreshold, including when the
        // download threw before that point.
        if (player.startTime == 0) { // start time = 0 - playback failed
            result.append("|TimeBeforeFail=" + player.timeBeforeFail);
            result.append("|PlayingStatus=" + "fail");
            return result.toString();
        }

        // The higher of the start-phase and whole-download rates picks the reported resolution.
        double playerControllerStartDataRate = Math.max(player.startDataRate, player.playerDataRate);
        // Time after the start that was not spent playing, measured against the full timeout. For
        // example, timeout 20000, startTime 3000 and playingTime 15000 give 2000 ms of
        // rebuffering.
        long rebufferTime = timeout - player.startTime - player.playingTime;

        Integer height = resolutionForRate(playerControllerStartDataRate);
        result.append("|OptPlayerHeight=" + height);

        result.append("|ttfb=" + player.timeToFirstByte);
        // The metadata bit rate is in bits per second, so dividing by 1000 reports kilobits per
        // second.
        if (player.bitRate != null) result.append("|PlayingBitRate=" + AppHashUtil.formatNumber(Double.parseDouble(player.bitRate)/1000));
        result.append("|VideoHeight=" + player.videoHeight);

        result.append("|PlayerStartDataRate=" + AppHashUtil.formatNumber(player.startDataRate));
        result.append("|PlayerDataRate=" + AppHashUtil.formatNumber(player.playerDataRate));
        result.append("|StartTime=" + player.startTime);

        result.append("|PlayingFails=" + player.playingFails);
        result.append("|BytesRead=" + player.bytesRead);

        if (player.playingFails > 0) {
            result.append("|TimeBeforeFail=" + player.timeBeforeFail);
            result.append("|FailsAtRebuffer=1");
            result.append("|PlayingStatus=" + "fail");

            // A failed run reports at least one rebuffer event even if no stall was counted before
            // the failure.
            if (player.rebufferEvents == 0) result.append("|rebufferEvents=" + 1);
            else result.append("|rebufferEvents=" + player.rebufferEvents);

            if (rebufferTime >= 0) {
                result.append("|rebufferTime=" + rebufferTime);

                if (player.playingTime > 0) {
                    result.append("|rebufferRate=" + AppHashUtil.formatNumber((double) rebufferTime / (double) player.playingTime));
                }
            }
        } else {

            if (player.rebufferEvents == 0) {
                result.append("|rebufferTime=0");
                // With no stalls, everything from the start until the timeout counts as playing
                // time.
                result.append("|PlayingTime=" + (timeout - player.startTime));
            } else {
                result.append("|PlayingTime=" + player.playingTime);
                result.append("|rebufferTime=" + rebufferTime);
            }

            result.append("|rebufferEvents=" + player.rebufferEvents);
            result.append("|FailsAtRebuffer=0");
            if (player.rebufferEvents > 0 && player.playingTime > 0) {
                result.append("|rebufferRate=" + AppHashUtil.formatNumber((double) rebufferTime / (double) player.playingTime));
            } else {
                result.append("|rebufferRate=" + 0);
            }

            result.append("|PlayingStatus=" + "success");
        }

        return result.toString();
    }

    // Returns estimated video resolution based on the given bandwidth
    public static Integer resolutionForRate(double rate) {
        Integer res = 0;
        // rate is in bits per millisecond (kilobits per second). For example, 9000 maps to 1080,
        // and any rate of 256 or less maps to 0.
        if (rate > 35840) res = 2160;
        else if (rate > 16384) res = 1440;
        else if (rate > 8192) res = 1080;
        else if (rate > 5120) res = 720;
        else if (rate > 2560) res = 480;
        else if (rate > 1020) res = 360;
        else if (rate > 256) res = 144;
        return res;
    }

    public void downloadAndMeasure() {
        HttpURLConnection connection = null;
        int bytesRead;
        byte[] buffer = new byte[32 * 1024];
        long duration;

        try {

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // Reads duration, bit rate and height before the timed request. extractMetadata
            // returns null for a missing key, so a missing duration makes parseLong throw and the
            // run counts as a playing fail.
            metaRetriever.setDataSource(url, new HashMap<>());
            duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bitRate = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            videoHeight = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            try {
                metaRetriever.release();
            } catch (Exception ignored) {
            }

            requestTime = System.currentTimeMillis();
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            AppHashUtil.applyRequestHeaders(connection);

            InputStream inputStream = connection.getInputStream();
            int contentLength = connection.getContentLength();
            // Without a content length, the metadata bit rate (bits/s) gives bytes per ms.
            fileRate = contentLength >= 0 || bitRate == null ? contentLength / (duration * 1.0D) : Double.parseDouble(bitRate) / 8000;
            startThreshold = this.bufferFactor * fileRate * 1000;
            this.timeToFirstByte = System.currentTimeMillis() - requestTime;
            // Download rates are measured from here, after the input stream is open, so they
            // exclude connection time.
            downloadStartTime = System.currentTimeMillis();

            // running is checked only after a read returns, so a stop request takes effect at the
            // next chunk.
            while ((bytesRead = inputStream.read(buffer)) != -1 && running) {
                this.bytesRead += bytesRead;
                updatePlaybackState();
            }

            // Only reached when the loop exits without an exception, either at end of stream or
            // after running was cleared.
            this.playerDataRate = (this.bytesRead * 8) / (System.currentTimeMillis() - (downloadStartTime * 1.0d));
            inputStream.close();
        } catch (Exception e) {
            // Together with playingFails, this marks the run as failed; running is cleared so the
            // polling loop stops waiting.
            this.timeBeforeFail = System.currentTimeMillis() - requestTime;
            this.running = false;
            this.playingFails++;
            EDebug.l(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void finishMeasurement() {
        // A zero playerDataRate means the download thread has not finished its loop, so the rate
        // is taken from the bytes counted so far.
        if (this.playerDataRate == 0)
            this.playerDataRate = (this.bytesRead * 8) / (System.currentTimeMillis() - (downloadStartTime * 1.0d));
        running = false;
    }

    public VideoPlaybackTester(String url) {
        this.url = url;
    }
}
