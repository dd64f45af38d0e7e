/*
 * Process-wide service locator, created lazily from the application context. It exposes the shared
 * Storage and its Session, and builds an AdLoaderImpl over three adapters backed by that session.
 * getInstance uses double-checked locking on the volatile field, so concurrent first calls yield
 * one instance.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppServices {

    private static volatile AppServices instance;

    private final Context appContext;

    public static AppServices getInstance(Context context) {
        AppServices localInstance = instance;

        if (localInstance == null) {
            synchronized (AppServices.class) {
                localInstance = instance;

                // Keeps the application context rather than the caller's, so an Activity passed
                // here is not held by the singleton.
                if (localInstance == null)
                    instance = localInstance = new AppServices(context.getApplicationContext());
            }
        }

        return localInstance;
    }

    private AppServices(Context context) {
        appContext = context;
    }

    /**
     * A fresh adapter list is built on every createLoader call.
     */
    private List createNetworks() {
        List providers = new ArrayList();

        providers.add(new CoreModule.CoreAdapter(getDatabase()));
        providers.add(new RequestModule.RequestAdapter(getDatabase(), getStorage().getRequestSettings()));
        providers.add(new ProviderModule.ProviderAdapter(getDatabase()));

        return providers;
    }

    public SdkConfig getConfig() {
        return new SdkConfig(SdkSettings.SdkConstants.NAME, SdkSettings.SdkConstants.VERSION, SdkSettings.SdkConstants.BUILD);
    }

    public AdLoader createLoader() {
        List providers = createNetworks();

        return new AdLoaderImpl(providers);
    }

    public Storage getStorage() {
        return Storage.getInstance(appContext);
    }

    public Session getDatabase() {
        return getStorage().getSession();
    }
}
