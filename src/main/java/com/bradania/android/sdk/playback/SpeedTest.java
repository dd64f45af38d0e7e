package com.bradania.android.sdk.playback;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PingResult;
import com.bradania.android.sdk.config.AppHashUtil;
import com.bradania.android.sdk.config.PingTester;
import com.bradania.android.sdk.data.server.ServerListResponse;
import com.bradania.android.sdk.data.server.SpeedTestServer;
import com.bradania.android.sdk.network.HttpClientHolder;
import com.bradania.android.sdk.speedtest.DownloadThread;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SpeedTest {

    /**
     * Runs DNS timing, ping and a download test and returns the results as "|key=value" segments.
     * Failures never throw: they append "|RETRY" and "|ERROR=message" to whatever was gathered so
     * far.
     */
    public static String runSpeedTest(String params) {

        String result = "";

        String token = "YXNkZmFzZGxmbnNkYWZoYXNkZmhrYWxm";

        int pingCount = 3;
        int downTime = 5000;
        int sampleInterval = 100;

        List<SpeedTestServer> speedTestServers;

        try {
            // split takes a regex, so a bare "|" would match the empty string and split between
            // every character. Unknown keys are ignored, and a non-numeric value jumps to the
            // outer catch.
            String[] sParams = params.split(Pattern.quote("|"));
            for (int i = 0; i < sParams.length; i++) {
                if (sParams[i].startsWith("pingCount=")) {
                    // Each substring offset equals its prefix length, e.g. "pingCount=" is 10
                    // characters, so "pingCount=7" gives 7.
                    pingCount = Integer.parseInt(sParams[i].substring(10));
                    continue;
                }
                if (sParams[i].startsWith("token=")) {
                    token = sParams[i].substring(6);
                    continue;
                }
                if (sParams[i].startsWith("downTime=")) {
                    downTime = Integer.parseInt(sParams[i].substring(9));
                    continue;
                }
                if (sParams[i].startsWith("sampleInterval=")) {
                    sampleInterval = Integer.parseInt(sParams[i].substring(15));
                }
            }

            String fastString = "https://api.fast.com/netflix/speedtest/v2?https=true&urlCount=5&token=" + token;
            HttpClientHolder client = HttpClientHolder.getInstance();
            ServerListResponse fastResult = client.service.fetchServers(fastString).execute().body();

            // result is still "" here, so this returns exactly "|RETRY|ERROR=Empty server list".
            if (fastResult == null || fastResult.getServers().isEmpty()) {
                return result + "|RETRY" + "|ERROR=Empty server list";
            }

            speedTestServers = fastResult.getServers();
            // DNS and ping use only the first server's host; the download uses every server.
            String remoteIP = new URL(speedTestServers.get(0).getUrl()).getHost();

            String sLookUp = "";
            try {
                long dnsStartTime = System.currentTimeMillis();
                InetAddress.getAllByName(remoteIP);
                long lookupMs = System.currentTimeMillis() - dnsStartTime;
                // Lookups of 5 ms or less report only the status, with no duration.
                if (lookupMs > 5) {
                    sLookUp = "|dnsLookup=" + lookupMs;
                }
                sLookUp += "|dnsLookupStatus=success";
            } catch (Exception e) {
                sLookUp += "|dnsLookupStatus=fail";
            }

            // This assigns rather than appends; result was empty until now.
            result = sLookUp;

            PingResult pingResult = PingTester.ping(remoteIP, pingCount, 25, 0.2);

            // Jitter: mean absolute difference between consecutive ping samples
            List<Float> pMin = new ArrayList<Float>(pingResult.array);
            // -1 marks "no previous sample". Samples 20, 25, 22 give differences 5 and 3, so the
            // jitter is 4.
            float vAnt = -1;
            float vAtual;
            float soma = 0;
            List<Float> jitterValues = new ArrayList<Float>();
            Iterator<Float> itr = pMin.iterator();
            while (itr.hasNext()) {
                vAtual = itr.next();
                if (vAnt != -1) {
                    float jitt = Math.abs(vAtual - vAnt);
                    jitterValues.add(jitt);
                    soma = soma + jitt;
                }
                vAnt = vAtual;
            }
            // Fewer than two samples give -1, which is then truncated to an int.
            float jitterAverage = !jitterValues.isEmpty() ? soma / jitterValues.size() : -1;
            int iPingInt = !pMin.isEmpty() ? (int) pingResult.min : -1;
            int jitterRobusto = (int) jitterAverage;

            result += "|Ping=" + iPingInt + "|Jitter=" + jitterRobusto;
            result += "|PingSamples=" + pMin;
            result += "|PacketLoss=" + pingResult.getPacketLoss();
            result += "|OutOfOrderCount=" + pingResult.packetsOutOfOrder;
            // The divisor is the requested pingCount, not the number of samples returned.
            result += "|PacketDiscard=" + pingResult.packetsOutOfOrder * 100.0 / pingCount;

        } catch (Exception e) {
            result += "|RETRY";
            result += "|ERROR=" + e.getMessage();
            EDebug.l(e);
            return result;
        }

        try {
            List<Long> downloadSamples = new ArrayList<Long>();

            String sSamples = "";

            // 10000 is how long, in ms, to wait for any thread's first byte.
            Double[] downloadResult = measureDownloadSpeed(speedTestServers, downloadSamples, downTime, 10000, sampleInterval);
            if (downloadResult != null) {
                result += "|TTFB=" + DownloadThread.getTimeToFirstByte();
                // Index 2 is in KB and is truncated before the multiply, so 1500.7 KB is reported
                // as 1536000 bytes.
                result += "|DownloadSpeed=" + downloadResult[0]
                        + "|TotalTimeDownload=" + downloadResult[1].longValue()
                        + "|BytesRead=" + downloadResult[2].longValue() * 1024;

                try {
                    Iterator<Long> iterator = downloadSamples.iterator();
                    while (iterator.hasNext()) {
                        // Every sample, the last one included, is followed by ':', e.g.
                        // "120:340:".
                        sSamples += iterator.next() + ":";
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
                if (!sSamples.isEmpty()) {
                    result += "|DownloadSamples=" + sSamples;
                }
            } else {
                result += "|RETRY";

                return result + "|ERROR=DownloadTest";
            }
            return result;
        } catch (Exception e) {
            result += "|RETRY";
            result += "|ERROR=" + e.getMessage();
            EDebug.l(e);
            return result;
        }
    }

    /**
     * Starts one DownloadThread per server and returns {Mbit/s, elapsed ms, KB read}. Returns null
     * for an empty list, for no first byte within timeout, or for an exception while sampling.
     * Each entry added to dList is one interval's rate in bits per ms (kbit/s).
     */
    public static Double[] measureDownloadSpeed(List<SpeedTestServer> speedTestServers, List<Long> dList, int downTime, final int timeout, final int sampleInterval) {

        if (speedTestServers == null || speedTestServers.isEmpty()) {
            return null;
        }

        int threadCount = speedTestServers.size();
        boolean stop = false;
        DownloadThread[] thArray = new DownloadThread[threadCount];

        for (int i = 0; i < threadCount; i++) {
            thArray[i] = new DownloadThread(i, speedTestServers.get(i).getUrl());
        }

        for (int i = 0; i < threadCount; i++) {
            thArray[i].start();
        }

        long timeoutMili = System.currentTimeMillis() + timeout;
        long bytesRead = 0;
        long totalBytesRead;
        long loopTime = 0;
        long elapsedSeconds = 0;
        long bps = 0;
        double mbps = 0;
        long maxMbps = 0;
        long samplesAvg = 0;
        double seconds = 0.0;

        long refBytesRead = 0;

        // Wait until any thread has received data, or give up after the timeout
        while (!stop) {
            for (int i = 0; i < threadCount; i++) {
                bytesRead = thArray[i].getBytesRead();
                if (bytesRead != 0) {
                    stop = true;
                    break;
                }
                // The timeout applies only to this first-byte wait. On expiry every thread is
                // flagged stopped before returning.
                if (System.currentTimeMillis() > timeoutMili) {
                    for (int j = 0; j < threadCount; j++) {
                        thArray[j].stopped = true;
                    }
                    return null;
                }
            }
        }

        // Timing starts at the first byte, so connection setup is excluded from the rate.
        long startTime = System.currentTimeMillis();
        long refMiliTime = startTime;

        try {

            while (true) {
                AppHashUtil.throttle(sampleInterval);

                // stop stays true only if every thread reports isDone.
                stop = true;
                totalBytesRead = 0;
                loopTime = System.currentTimeMillis();

                for (int i = 0; i < threadCount; i++) {
                    if (stop && thArray[i].isDone()) {
                        stop = true;
                    } else {
                        stop = false;
                    }
                    totalBytesRead += thArray[i].getBytesRead();
                }

                // Despite the name, this value is in milliseconds, as is downTime.
                elapsedSeconds = loopTime - startTime;

                // Bits per ms equals kbit/s: 2,500,000 bytes over 2000 ms gives 10,000.
                bps = (totalBytesRead * 8) / elapsedSeconds;

                // Rate over the last sample interval
                dList.add((totalBytesRead - refBytesRead) * 8 / (loopTime - refMiliTime));

                long samplesSum = 0;
                for (int i = 0; i < dList.size(); i++) {
                    samplesSum += dList.get(i);
                }
                samplesAvg = samplesSum / dList.size();

                // Takes the larger of the cumulative rate and the mean interval rate. The division
                // below turns 10,000 kbit/s into 10.0 Mbit/s.
                maxMbps = Math.max(bps, samplesAvg);

                mbps = maxMbps / 1000.0;

                if (elapsedSeconds >= downTime) {
                    break;
                }
                if (stop) {
                    break;
                }
                // The reference point advances only when sampling continues.
                refMiliTime = loopTime;
                refBytesRead = totalBytesRead;
            }
        } catch (Exception e) {
            return null;
        }

        totalBytesRead = 0;
        bytesRead = 0;
        for (int i = 0; i < threadCount; i++) {
            bytesRead = thArray[i].getBytesRead();
            totalBytesRead = totalBytesRead + bytesRead;
            // Byte counts are read again after the loop, so data arriving after the last sample is
            // included in the total.
            thArray[i].stopped = true;
        }

        long timespent = (System.currentTimeMillis() - startTime);
        // The value is in milliseconds, not seconds.
        seconds = (timespent * 1.0);

        bytesRead = totalBytesRead;

        Double[] array = new Double[3];
        array[0] = mbps;
        array[1] = seconds;
        array[2] = (double) bytesRead / 1024;// in kb

        return array;
    }
}
