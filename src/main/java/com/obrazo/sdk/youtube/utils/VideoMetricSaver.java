/*
 * Persists video metrics and load scores through DatabaseClient, either directly or as tasks on
 * the shared thread pool. A metric receives a copy of the serving-info list before it is inserted.
 * Database errors are swallowed, and the completion callback runs whether or not the save worked.
 */
package com.obrazo.sdk.youtube.utils;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.request.VideoServingInfo;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VideoMetricSaver {

    /**
     * Does nothing when the database is not available.
     */
    public static String saveVideoScore(VideoLoadScore videoLoadScore) {
        try {
            if (DatabaseClient.getDatabase() != null) {
                DatabaseClient.getDatabase().videoScoreDao().insert(videoLoadScore);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String saveVideoMetric(List<VideoServingInfo> videoServingInfos,
                                  VideoMetric videoMetric, Runnable completion) {
        try {
            if (DatabaseClient.getDatabase() != null) {
                // Copies under the list's own lock, so code that locks the same list while adding
                // entries cannot change it during the copy.
                synchronized (videoServingInfos) {
                    if (videoMetric != null) {
                        // The copy keeps later changes to the caller's list from showing up in the
                        // stored metric.
                        videoMetric.videoServingInfo = new ArrayList<>(videoServingInfos);
                    } else {
                        Timber.d("Attempted to save videoServingInfo but videoMetric, " +
                                "but it is null. Skipping operation.");
                    }
                }
                DatabaseClient.getDatabase().videoDao().insert(videoMetric);
            }
        } catch (Exception ignored) {
        } finally {
            // Runs in finally, so completion fires after success, after a swallowed exception, and
            // when there is no database.
            if (completion != null) {
                completion.run();
            }
        }
        return null;
    }

    public void saveMetricAsync(VideoMetric videoMetric,
                                List<VideoServingInfo> videoServingInfos,
                                Runnable completion) {
        // The asynchronous wrapper takes the metric first, while the static method takes the list
        // first. Keep the argument order in mind when calling either one.
        ThreadPoolProvider.getInstance().submitTask(() -> saveVideoMetric(videoServingInfos, videoMetric, completion));
    }

    public void saveScoreAsync(VideoLoadScore videoLoadScore) {
        ThreadPoolProvider.getInstance().submitTask(() -> saveVideoScore(videoLoadScore));
    }
}
