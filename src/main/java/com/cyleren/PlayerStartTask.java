/*
 * Runnable that starts a load-timeout countdown for the player, using the player's current
 * timeoutMillis.
 */
package com.cyleren;

public final class PlayerStartTask implements Runnable {

    public final PlayerSession player;

    public PlayerStartTask(PlayerSession player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Each tick writes the remaining time back to the player, so a later run resumes from it:
        // after about 6 s of a 10 s timeout, the next countdown starts near 4 s.
        player.loadTimeoutTimer = new LoadTimeoutTimer(this, player.timeoutMillis);
        player.loadTimeoutTimer.start();
    }
}
