/*
 * Finds the device's HTTP user-agent string and keeps it in a static cache shared by all
 * instances. getUserAgent, also reached through prefetch, tries the platform default first, then a
 * reflectively built WebSettings, then a temporary WebView created on the main thread, and finally
 * the http.agent system property. cachedUserAgent only reads the cache and never starts a lookup.
 */
package com.tappx.ads;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

public class UserAgentProvider {
    private static final CacheEntry<String> cache = new LazyValue<>();
    private final Context context;

    public UserAgentProvider(Context ctx) {
        this.context = ctx;
    }

    /**
     * Static and non-blocking: it returns whatever the cache currently holds without resolving
     * anything.
     */
    public static String cachedUserAgent() {
        return cache.get();
    }

    private String systemUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }

    private String webViewUserAgent() {
        return new WebViewUserAgent(context).fetchUserAgent();
    }

    /**
     * Each fallback runs only when the step before it throws; a null from the WebView step moves
     * on to the system property.
     */
    private String resolveUserAgent() {
        try {
            return systemUserAgent();
        } catch (Throwable e1) {
            try {
                return reflectiveUserAgent();
            } catch (Throwable e2) {
                String webViewUA = webViewUserAgent();
                if (webViewUA != null) {
                    return webViewUA;
                }
                return System.getProperty("http.agent");
            }
        }
    }
    /**
     * Calls the private (Context, WebView) constructor with a null WebView; the finally block
     * restores the constructor's original accessibility even if the call throws.
     */
    private String reflectiveUserAgent() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(new Class[]{Context.class, WebView.class});
        boolean isAccessible = constructor.isAccessible();
        if (!isAccessible) {
            constructor.setAccessible(true);
        }
        try {
            return constructor.newInstance(this.context, null).getUserAgentString();
        } finally {
            if (!isAccessible) {
                constructor.setAccessible(false);
            }
        }
    }

    public String getUserAgent() {
        CacheEntry cacheEntry = cache;
        String userAgent = (String) cacheEntry.get();
        // Double-checked: the unlocked read serves the usual cached case, and the second read
        // inside the lock stops two threads from both resolving and storing a value.
        if (userAgent == null) {
            synchronized (cacheEntry) {
                String result = (String) cacheEntry.get();
                userAgent = result;
                if (result == null) {
                    userAgent = resolveUserAgent();
                    cacheEntry.set(userAgent);
                }
            }
        }
        return userAgent;
    }

    public void prefetch() {
        getUserAgent();
    }

    public static final class WebViewUserAgent {
        public final Context context;
        public String userAgent;

        public WebViewUserAgent(Context ctx) {
            this.context = ctx;
        }

        public final String loadFromWebView() {
            try {
                WebView webView = new WebView(this.context);
                String userAgentString = webView.getSettings().getUserAgentString();
                webView.destroy();
                return userAgentString;
            } catch (Exception ignored) {
            }
            return null;
        }

        public String fetchUserAgent() {
            // Off the main thread, a posted task builds the WebView on the main thread while this
            // thread blocks on the latch until it finishes; the latch also makes the field written
            // there visible here, and an interrupt returns null.
            if (ThreadUtils.isMainThread()) {
                return loadFromWebView();
            }
            final CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WebViewUserAgent.this.userAgent = WebViewUserAgent.this.loadFromWebView();
                    latch.countDown();
                }
            });
            try {
                latch.await();
                return this.userAgent;
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
