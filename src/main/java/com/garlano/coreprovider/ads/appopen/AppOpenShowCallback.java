/*
 * Receives display events: shown, failed with a text reason, or dismissed.
 */
package com.garlano.coreprovider.ads.appopen;

public interface AppOpenShowCallback {

    public abstract void onShow();

    public abstract void onShowFailed(String reason);

    public abstract void onDismiss();
}
