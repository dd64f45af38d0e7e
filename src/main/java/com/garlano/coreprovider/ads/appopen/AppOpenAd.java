/*
 * Contract for an ad loaded against the Application, checked via isAdLoaded, then shown on an
 * Activity, reporting through the load and show callbacks.
 */
package com.garlano.coreprovider.ads.appopen;

import android.app.Activity;
import android.app.Application;

import com.garlano.coreprovider.ads.listeners.AdLoadListener;

public interface AppOpenAd {

    public abstract void load(Application context, Boolean debug, AppOpenLoadCallback callback,
            AdLoadListener listener);

    public abstract boolean isAdLoaded();

    public abstract boolean show(Activity activity, AppOpenShowCallback callback);

    public abstract void destroy();
}
