/*
 * Receives three ad events: loaded, failed without details, and closed.
 */
package com.garlano.coreprovider.ads.listeners;

public interface AdLifecycleListener {

    public abstract void onAdLoaded();

    public abstract void onAdFailed();

    public abstract void onAdClosed();
}
