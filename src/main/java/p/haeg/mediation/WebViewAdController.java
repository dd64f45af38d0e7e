/*
 * Follows one ad WebView, injects a script from config into it, and relays what the page reports
 * to a WebViewAdSession. attachAd stores the listener and loads the script. For banners, a
 * hierarchy listener also picks up WebViews added to the container. A view accepted by
 * updateWebView is injected at once, or after DOM-ready checks with growing delays.
 * onEntriesLoaded reports location and entries, then opens a message channel on Chrome 85 or
 * newer, or otherwise polls window.getEntries. The active, stopped and entriesLoaded flags gate
 * each async step. pendingTasks holds the futures that resets and teardown cancel.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdController {

    /**
     * Once shut down by onStopped or destroy, every schedule method returns without scheduling,
     * and nothing here creates a new scheduler.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    /**
     * Futures of scheduled attach, poll and channel tasks. They are cancelled and cleared by
     * resetFlags, a view swap in updateWebView, onStopped and destroy.
     */
    public final List<Future<?>> pendingTasks = new ArrayList<>();
    /**
     * Counts polls for nextPollDelay. resetFlags sets it back to zero.
     */
    public int requestCount = 0;
    /**
     * Index into DelayConfig.RETRY_DELAYS, advanced by nextRetryDelay and reset by resetFlags.
     */
    public int retryCount = 0;
    public WebView webView;
    public WebViewClientWrapper webViewClient;
    public WebViewAdSession adSession;
    public AdLoadListener adListener;
    public WebMessagePort port;
    public WebMessagePort secondPort;
    public HierarchyListenerWrapper hierarchyListener;
    public ScheduledFuture<?> timeoutFuture;
    public String jsScript;
    /**
     * False after onStopped or destroy. resetFlags sets it true again.
     */
    public final AtomicBoolean active = new AtomicBoolean(true);
    /**
     * Set by onStopped and destroy. injectJs clears it when it skips an injection.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set once the injected script's result is accepted, and blocks any further injection until a
     * reset or a view swap.
     */
    public final AtomicBoolean entriesLoaded = new AtomicBoolean(false);
    /**
     * Failed channel creations retried so far, capped at 5. closePorts sets it back to zero.
     */
    public int portRetries = 0;
    public final AdFormat adFormat;
    /**
     * When true, injection waits until the page's head or body has child nodes.
     */
    public final boolean useDelay;


    public final ViewGroup.OnHierarchyChangeListener hierarchyObserver = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // attachViewIfReady is true only when the added child holds a WebView that
            // updateWebView accepted as new.
            if (attachViewIfReady(child)) {
                ThreadManager.getInstance().post(new SafeRunnable(() -> onChildAttached(child)));
            }
        }

        private void onChildAttached(View child) {
            if (!active.get()) return;
            WebViewAdController.this.adListener.onAdLoaded(webView);
            // Walks the child's view tree with a limit of 10 and reports whatever strings the scan
            // collects.
            ViewTreeScanner.scan(child, 10, this::notifyEntriesSet);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // No action required
        }

        private void notifyEntriesSet(Set<String> entries) {
            // An empty set is not reported.
            if (adSession != null && adListener != null && !entries.isEmpty()) {
                adSession.reportUrls(new WeakReference<>(webView), adListener.getAdData(), entries);
            }
        }
    };

    public final WebViewEventListener loadCallback = new WebViewEventListener() {
        @Override
        public void onUriLoaded(@Nullable Uri url) {
            // A null URI is ignored, and handleMessage drops a null path.
            if (url != null) {
                postHandleMessage(url.toString());
            }
        }

        @Override
        public void onUrlLoaded(@Nullable String path) {
            postHandleMessage(path);
        }

        @Override
        public void onStopped(@Nullable CompletionTask completionTask) {
            WebViewAdController.this.active.set(false);
            stopped.set(true);
            // Pending tasks are cancelled before the scheduler shuts down, and active is already
            // false, so running callbacks stop at their checks.
            for (int i = 0; i < pendingTasks.size(); i++) {
                Future<?> task = pendingTasks.get(i);
                if (task != null) {
                    task.cancel(true);
                }
            }
            pendingTasks.clear();
            scheduler.shutdownNow();
            // Unhooks the container listener so no further child additions reach
            // hierarchyObserver.
            if (adListener != null && adListener.getContainerView() != null) {
                if (hierarchyListener != null) {
                    hierarchyListener.release();
                    hierarchyListener = null;
                }
                adListener.getContainerView().setOnHierarchyChangeListener(null);
            }
            // With a supported Chrome the port is closed through the page and webView is cleared
            // later. The completion task runs on both paths.
            if (webView != null && isVersionSupported()) {
                WebViewAdController.this.closePortAsync();
            } else {
                WebViewAdController.this.webView = null;
            }
            if (completionTask != null) {
                ThreadManager.getInstance().runCompletion(completionTask);
            }
        }

        @Override
        public void onDestroyed() {
            // Cleanup runs 10 ms later on ThreadManager.
            ThreadManager.getInstance().postDelayed(new SafeRunnable(() -> cleanup()),
                    10, TimeUnit.MILLISECONDS);
        }

        private void cleanup() {
            if (webViewClient != null) {
                webViewClient.release();
                webViewClient = null;
            }
            if (adSession != null) {
                adSession.release();
            }
            adSession = null;
            adListener = null;
            // Clears the script and sets active back to true, so the controller can be reused
            // after attachAd.
            resetFlags(true);
        }
    };

    public WebViewAdController(@NonNull WebViewAdSession adSession, @NonNull AdFormat adFormat, boolean useDelay) {
        this.adSession = adSession;
        this.adFormat = adFormat;
        this.useDelay = useDelay;
    }

    //region attach ad and web view
    public WebView getCurrentWebView() {
        return webView;
    }

    /**
     * Acts only while active and only for a view different from the current one. Flags are reset
     * while the script is kept, so the new view can be injected.
     */
    public void replaceWebView(@Nullable WebView webView) {
        if (isNewWebView(webView)) {
            resetFlags(false);
            notifyAdLoaded(webView);
            tryAttachWebView(webView);
        }
    }

    public void restart() {
        // Closes the port through the page when Chrome supports it, otherwise just drops the view.
        // Flags are reset and the script is kept.
        resetAsync(true);
        resetFlags(false);
    }

    public final boolean isNewWebView(@Nullable WebView webView) {
        // With view A held, passing A gives false, passing B gives true, and passing null or
        // calling while inactive gives false.
        return active.get() && webView != null && (this.webView == null || !this.webView.equals(webView));
    }

    public final void attachHierarchyListener() {
        // Requires adListener to be set. With no container there is nothing to watch.
        if (adListener.getContainerView() == null) return;
        if (hierarchyListener != null) {
            // The previous wrapper is released before a new one replaces it.
            hierarchyListener.release();
        }
        hierarchyListener = HierarchyListenerWrapper.wrap(hierarchyObserver);
        adListener.getContainerView().setOnHierarchyChangeListener(null);
        adListener.getContainerView().setOnHierarchyChangeListener(hierarchyListener);
    }

    public boolean tryAttachWebView(@NonNull WebView webView) {
        // Needs active and a non-empty script. The result is false when attachWebView rejects the
        // view.
        return active.get() && !TextUtils.isEmpty(jsScript) && attachWebView(webView);
    }

    private void attachDelayed(WebView webView, int count) {
        ClassUtils.runSafely(() -> checkDomReady(webView, count));
    }
    private void checkDomReady(WebView webView, int count) {
        if (active.get() && webView != null && !stopped.get()) {
            // The expression returns the string true once the head or body has child nodes.
            webView.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)", new JsResultCallback<>(clear -> onDomCheck(webView, count, clear)));
        }
    }

    private void onDomCheck(WebView webView, int count, String clear) {
        if (clear != null && clear.equalsIgnoreCase("true")) {
            injectAsync(webView);
        } else {
            // Not ready yet, so it retries with a higher count and the next backoff delay.
            // scheduleAttach stops once count passes 20, so there are at most 21 checks, for
            // counts 0 to 20.
            scheduleAttach(webView, count + 1, nextRetryDelay());
        }
    }

    public boolean verifyEntries(@NonNull Set<String> entries) {
        // Returns false when the session or listener is missing. Otherwise it returns reportUrls'
        // result.
        return adSession != null && adListener != null &&
                adSession.reportUrls(new WeakReference<>(webView), adListener.getAdData(), entries);
    }
    //endregion

    //region js injection
    public final boolean attachWebView(WebView webView) {
        // A null view, or the view already held, returns false and schedules nothing.
        if (!updateWebView(webView)) {
            return false;
        }
        if (useDelay) {
            scheduleAttach(webView, 0, nextRetryDelay());
        } else {
            injectAsync(webView);
        }
        return true;
    }

    public final void injectAsync(@NonNull WebView webView) {
        // The argument is not used. injectJs works on the webView field.
        ClassUtils.runSafely(this::runInjection);
    }

    private void runInjection() {
        injectJs();
    }

    public final void injectJs() {
        // A stop or an earlier successful load skips injection. Only stopped is cleared, so
        // entriesLoaded still blocks later calls.
        if (stopped.get() || entriesLoaded.get()) {
            stopped.set(false);
            return;
        }
        if (webView != null && active.get()) {
            // DOM storage and JavaScript are turned on before evaluating, so the injected script
            // can run.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.evaluateJavascript(jsScript, new JsResultCallback<>(this::onEntriesLoaded));
        }
    }
    //endregion

    public final boolean updateWebView(@Nullable WebView webView) {
        // Returns true for a first view or a different view, and false for null or for the same
        // view.
        if (webView == null) {
            return false;
        }
        if (this.webView == null) {
            this.webView = webView;
        } else if (this.webView.equals(webView)) {
            return false;
        } else {
            // When views are swapped, the old client wrapper is undone without closing the port,
            // and pending tasks for the old view are cancelled.
            resetAsync(false);
            for (int i = 0; i < pendingTasks.size(); i++) {
                pendingTasks.get(i).cancel(true);
            }
            pendingTasks.clear();
            stopped.set(false);
            entriesLoaded.set(false);
            this.webView = webView;
        }
        return true;
    }

    public final void updateUserAgent(@Nullable WebView webView) {
        GlobalParamsConfig config = GlobalParamsConfig.instance;
        // Fills the global user agent only when it is missing. isVersionSupported reads that value
        // to choose between the channel and polling.
        if (config.isUserAgentMissing() && webView != null) {
            config.setUserAgentFromWebView(webView.getSettings().getUserAgentString());
        }
    }

    public final void loadJsScript() {
        jsScript = ConfigManager.INSTANCE.getAdapterRegistry().getWebViewScript();
    }

    public void reloadSession() {
        // resetFlags(true) clears the script first, so it is loaded again from config before any
        // injection.
        resetFlags(true);
        loadJsScript();
        if (adSession != null) {
            adSession.onReload();
        }
        if (webView != null && active.get() && !TextUtils.isEmpty(jsScript)) {
            if (useDelay) {
                scheduleAttach(webView, 0, nextRetryDelay());
            } else {
                injectAsync(webView);
            }
        } else {
            // With no usable view this returns false through updateWebView or the script check, so
            // nothing is injected.
            tryAttachWebView(webView);
        }
    }

    private void notifySessionUpdate() {
        // A local copy makes the null check and the call see the same session.
        WebViewAdSession session = adSession;
        if (session != null) {
            session.onTimeout();
        }
    }

    public final void resetAsync(boolean closePort) {
        ClassUtils.runSafely(() -> this.resetViewState(closePort));
    }

    /**
     * Unlike onStopped, this also cancels the pending timeout, leaves active false, and drops the
     * session before the port is closed.
     */
    public void destroy() {
        adSession = null;
        active.set(false);
        stopped.set(true);
        entriesLoaded.set(false);
        for (int i = 0; i < pendingTasks.size(); i++) {
            Future<?> task = pendingTasks.get(i);
            if (task != null) {
                task.cancel(true);
            }
        }
        if (timeoutFuture != null && !timeoutFuture.isDone()) {
            timeoutFuture.cancel(false);
        }
        pendingTasks.clear();
        scheduler.shutdownNow();
        if (adListener != null && adListener.getContainerView() != null) {
            if (hierarchyListener != null) {
                hierarchyListener.release();
                hierarchyListener = null;
            }
            adListener.getContainerView().setOnHierarchyChangeListener(null);
        }
        resetAsync(true);
        adListener = null;
    }

    public void attachAd(@NonNull AdLoadListener adListener) {
        this.adListener = adListener;
        loadJsScript();
        // Formats other than banners stop here. Their view must arrive through replaceWebView or
        // tryAttachWebView.
        if (AdFormat.BANNER != adFormat) {
            return;
        }
        attachHierarchyListener();
        if (active.get() && jsScript != null && adListener.getContainerView() != null) {
            WebView realAdView = StringUtils.findWebView(adListener.getContainerView());
            if (realAdView != null) {
                notifyAdLoaded(realAdView);
                attachWebView(realAdView);
            }
        }
    }

    public boolean attachViewIfReady(@Nullable View view) {
        // findWebView may return null, and updateWebView then rejects it.
        return view != null && active.get() && !TextUtils.isEmpty(jsScript) && attachWebView(StringUtils.findWebView(view));
    }

    public final void scheduleAttach(@NonNull WebView webView, int count, int delay) {
        // A count above 20 ends the retry chain.
        if (webView == null || count > 20) {
            return;
        }
        if (scheduler.isShutdown()) {
            return;
        }
        ScheduledFuture<?> task = scheduler.schedule(() -> {
            attachDelayed(webView, count);
        }, delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    public final int nextRetryDelay() {
        // The index is clamped to the last entry. For a 3-entry table, successive calls return
        // entries 0, 1, 2, 2, 2.
        int index = Math.min(WebViewAdController.this.retryCount, DelayConfig.RETRY_DELAYS.length - 1);
        WebViewAdController.this.retryCount++;
        return DelayConfig.RETRY_DELAYS[index];
    }

    public final long nextPollDelay() {
        // Integer division by 20 after a post-increment. Calls 0 to 19 use index 0, calls 20 to 39
        // use index 1, and so on up to the last entry.
        int delay = Double.valueOf(Math.floor(this.requestCount++ / 20L)).intValue();
        int index = Math.min(delay, DelayConfig.POLL_DELAYS.length - 1);
        return DelayConfig.POLL_DELAYS[index];
    }

    //region load entries
    private void requestEntries() {
        try {
            if (webView != null && active.get() && !stopped.get()) {
                // Asks the page for its current entries. onEntriesResult gets the string result.
                webView.evaluateJavascript("window.getEntries();", new JsResultCallback<>(this::onEntriesResult));
            }
        } catch (Exception e) {
            // Script evaluation failures are ignored
        }
    }

    private void requestEntriesAsync() {
        ClassUtils.runSafely(this::requestEntries);
    }

    private void onEntriesResult(String result) {
        if (!StringUtils.isNullOrEmpty(result) && active.get()) {
            // Non-empty results are posted only while active.
            ThreadManager.getInstance().post(new SafeRunnable(() -> sendMessageToSession(result)));
        }
        // Reschedules on every result. The loop ends only when requestEntries stops evaluating or
        // the scheduler is shut down.
        scheduleRefresh(nextPollDelay());
    }

    public final void onEntriesLoaded(@Nullable String jsonArray) {
        try {
            // The result is ignored once the view is gone, the controller is inactive or stopped,
            // or the session is missing.
            if (webView != null && active.get() && !stopped.get() && adSession != null) {
                entriesLoaded.set(true);
                updateUserAgent(webView);
                // Expects an object such as {"location": ..., "entries": [...]}. A null JavaScript
                // result arrives as the string null, and the location is then reported as null.
                if (jsonArray != null && !jsonArray.equalsIgnoreCase("null")) {
                    JSONObject root = new JSONObject(jsonArray);
                    String data = root.optString("location", "");
                    adSession.reportLocation(new WeakReference<>(webView), data, true);
                    JSONArray entries = root.optJSONArray("entries");
                    if (entries != null) {
                        ThreadManager.getInstance().post(new SafeRunnable(() -> notifyEntries(entries)));
                    }
                } else {
                    adSession.reportLocation(new WeakReference<>(webView), null, true);
                }
            }
        } catch (JSONException e) {
            Logger3.logException(e);
        } finally {
            // Runs even after a parse error or a rejected result, so the follow-up check is always
            // attempted.
            scheduleCheck();
        }
    }

    private void notifyEntries(JSONArray entries) {
        if (adSession != null && adListener != null) {
            adSession.reportEntries(new WeakReference<>(webView), adListener.getAdData(), entries);
        }
    }

    public final void notifyAdLoaded(Object ad) {
        if (adListener != null) {
            adListener.onAdLoaded(ad);
        }
        if (adSession != null) {
            adSession.onAdViewLoaded();
        }
    }

    public final void scheduleCheck() {
        // A global flag can turn off every follow-up check.
        if (AdCore.instance.shouldSkipWebViewChecks()) return;
        if (webView != null) {
            if (isVersionSupported()) {
                scheduleMessageChannel();
            } else {
                scheduleRefresh(0);
            }
            // The session's timeout fires after 2 seconds on both paths, and each call replaces
            // timeoutFuture.
            timeoutFuture = ThreadManager.getInstance().schedule(new SafeRunnable(() -> notifySessionUpdate()), 2, TimeUnit.SECONDS);
        }
    }

    public final void scheduleRefresh(long delay) {
        if (scheduler.isShutdown()) {
            return;
        }
        ScheduledFuture<?> task = scheduler.schedule(() -> requestEntriesAsync(), delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    public final boolean isVersionSupported() {
        // Compares the Chrome major version parsed from the stored user agent against 85.
        return StringUtils.getChromeMajorVersion(GlobalParamsConfig.instance.getUserAgent()) >= 85;
    }
    //endregion

    //region message channel
    private void createMessageChannelAsync() {
        ClassUtils.runSafely(this::createMessageChannel);
    }

    private void createMessageChannel() {
        if (webView == null || !active.get() || stopped.get()) {
            return;
        }
        WebMessagePort[] ports = webView.createWebMessageChannel();
        // With fewer than two ports, it retries after 100 ms, at most 5 times.
        if (ports == null || ports.length < 2) {
            if (WebViewAdController.this.portRetries < 5) {
                WebViewAdController.this.portRetries++;
                ThreadManager.getInstance().postDelayed(new SafeRunnable(this::scheduleMessageChannel), 100, TimeUnit.MILLISECONDS);
            }
            return;
        }
        // Old ports are closed first, which also resets portRetries.
        closePorts();
        port = ports[0];
        secondPort = ports[1];
        // The page receives the second port with a ge_request message. Replies on the first port
        // go to WebMessageListener on the main thread.
        WebMessage message = new WebMessage("ge_request", new WebMessagePort[]{secondPort});
        webView.postWebMessage(message, Uri.EMPTY);
        port.setWebMessageCallback(new WebMessageListener(WebViewAdController.this), new ThreadHandler(ThreadType.MAIN));
    }

    public final void scheduleMessageChannel() {
        if (scheduler.isShutdown()) {
            return;
        }
        ScheduledFuture<?> task = scheduler.schedule(this::createMessageChannelAsync, 0, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    public final void postHandleMessage(@Nullable String value) {
        ClassUtils.runSafely(() -> handleMessage(value));
    }

    private void handleMessage(String value) {
        if (value == null || !active.get() || webView == null) {
            return;
        }
        if (adSession != null) {
            // Each loaded URL reports a null location with a false flag and is then sent as a
            // one-element set.
            adSession.reportLocation(new WeakReference<>(webView), null, false);
            Set<String> entries = new HashSet<>();
            entries.add(value);
            ThreadManager.getInstance().post(new SafeRunnable(() -> notifyEntriesSet(entries)));
        }
    }
    //endregion

    private void sendMessageToSession(String value) {
        if (adSession != null && adListener != null) {
            adSession.reportMessage(new WeakReference<>(webView), adListener.getAdData(), value);
        }
    }

    private void notifyEntriesSet(Set<String> entries) {
        if (adSession != null && adListener != null) {
            adSession.reportUrls(new WeakReference<>(webView), adListener.getAdData(), entries);
        }
    }

    private void resetViewState(boolean closeJs) {
        if (webViewClient != null) {
            if (webView != null) {
                // Puts the view's original client back before the wrapper is released.
                webView.setWebViewClient(webViewClient.getOriginalClient());
            }
            webViewClient.release();
            webViewClient = null;
        }
        if (webView == null) {
            return;
        }
        // With closeJs on a supported Chrome, the view is cleared later by the close path.
        // Otherwise the reference is dropped here.
        if (closeJs && isVersionSupported()) {
            closePortAsync();
        } else {
            webView = null;
        }
    }

    public final void resetFlags(boolean clearScript) {
        if (clearScript) {
            jsScript = null;
        }
        active.set(true);
        stopped.set(false);
        entriesLoaded.set(false);
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        pendingTasks.clear();
        // Both backoff sequences restart from their first delay.
        requestCount = 0;
        retryCount = 0;
        if (adSession != null) {
            adSession.onReset();
        }
    }

    public final void closePortAsync() {
        if (webView == null) {
            return;
        }
        ClassUtils.runSafely(this::closeJsPort);
    }

    private void closeJsPort() {
        // A detached view cannot run the close script, so the ports are closed at once.
        if (webView == null || !webView.isAttachedToWindow()) {
            closePorts();
            webView = null;
            return;
        }
        AtomicBoolean closed = new AtomicBoolean(false);
        webView.evaluateJavascript("window.closePort();", new JsResultCallback<>(result -> onCloseScriptResult(closed, result)));
        // If the page has not answered within 1000 ms, finishClose closes the ports itself. The
        // shared closed flag stops it from doing this a second time after the callback has run.
        ThreadManager.getInstance().runDelayed(() -> finishClose(closed), 1000);
    }

    private void closePortsAndClearWebView() {
        closePorts();
        webView = null;
    }

    private void onCloseScriptResult(AtomicBoolean closed, String result) {
        closed.set(true);
        ThreadManager.getInstance().post(new SafeRunnable(WebViewAdController.this::closePortsAndClearWebView));
    }

    private void finishClose(AtomicBoolean closed) {
        if (closed.get()) {
            return;
        }
        closePorts();
        webView = null;
    }

    public final void closePorts() {
        try {
            if (port != null) {
                // The callback is removed before closing, so no late message reaches
                // WebMessageListener.
                port.setWebMessageCallback(null);
                try {
                    port.close();
                } catch (Exception ignored) {
                    // Ignore close failure
                }
                port = null;
            }
            if (secondPort != null) {
                try {
                    secondPort.close();
                } catch (Exception ignored) {
                    // Ignore close failure
                }
                secondPort = null;
            }
        } catch (Exception e) {
            Logger3.logException(e);
        } finally {
            // Runs even when closing fails, so the next channel gets its full 5 retries.
            portRetries = 0;
        }
    }

}
