/*
 * Gathers the host app's display label, package name and language into an immutable AppInfo value.
 * AppInfoProvider is a lazily created process-wide instance built from the first Context passed to
 * getInstance, and buildInfo reads all three values from that context again on each call.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public final class AppInfo {
    public final String packageName;
    public final String appName;
    public final String language;

    public AppInfo(String appName, String packageName, String language) {
        this.appName = appName;
        this.packageName = packageName;
        this.language = language;
    }

    public static class AppInfoProvider {
        private static volatile AppInfoProvider instance;
        private final Context context;

        /**
         * Double-checked locking on the volatile field creates the provider only once; any Context
         * passed after the first is ignored.
         */
        public static final AppInfoProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (AppInfoProvider.class) {
                    if (instance == null) {
                        instance = new AppInfoProvider(context);
                    }
                }
            }
            return instance;
        }

        public AppInfo buildInfo() {
            String packageName = this.context.getPackageName();
            String label = readAppLabel();
            String lang = readLanguage();
            return new AppInfo(label, packageName, lang);
        }

        public AppInfoProvider(Context context) {
            this.context = context;
        }

        /**
         * Uses the configuration locale, falls back to Locale.getDefault, and returns the literal
         * "en-us" only when both are null; otherwise the result is the locale's bare language
         * code, e.g. "en".
         */
        private String readLanguage() {
            Locale locale;
            locale = this.context.getResources().getConfiguration().locale;
            if (locale == null) {
                locale = Locale.getDefault();
            }
            if (locale == null) {
                return "en-us";
            }
            return locale.getLanguage();
        }

        private String readAppLabel() {
            ApplicationInfo appInfo = this.context.getApplicationInfo();
            PackageManager pmRef = this.context.getPackageManager();
            return appInfo.loadLabel(pmRef).toString();
        }
    }
}
