/*
 * Counts down the player's load timeout and copies the remaining time into the player about once a
 * second. When time runs out, it reports a timeout event, sets the player state to 1, cancels the
 * player's timers and terminates the player with 1.
 */
package com.cyleren;

import android.os.CountDownTimer;

public final class LoadTimeoutTimer extends CountDownTimer {

    public final PlayerStartTask task;

    public LoadTimeoutTimer(PlayerStartTask task, long millis) {
        super(millis, 1000L);
        this.task = task;
    }

    @Override
    public void onFinish() {
        task.player.reportEvent("TIMEOUT_LOADING_PLAYER", null);
        task.player.state = 1;

        // The null check skips the null slot and any timer that was never created.
        for (CountDownTimer timer : new CountDownTimer[] { task.player.progressTimer, task.player.bufferingTimer, null, task.player.loadTimeoutTimer }) {
            if (timer != null) {
                timer.cancel();
            }
        }

        task.player.terminate(1);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        task.player.timeoutMillis = millisUntilFinished;
    }
}
