/*
 * Tracks one ad rendered in a WebView and reports its impression, ad parameters, load time and tag
 * updates as events. initialize must run first: it sets adInfo, builds the AdImpression and
 * subscribes to the user-consumed event, since most methods read these and some dereference them
 * unchecked. onPageLoaded fills the impression on the first load and, once the page is finished,
 * pulls HTML, tag and URL out of the page through evaluateJavascript before a possible sample
 * send. Concurrent HTML or tag fetches share one script call: later callers wait in a callback
 * queue that runs when the result arrives. Outgoing tasks are posted to the EventBus or held in
 * pendingEvents, and onSignalReceived, onUserConsumed and release drain that queue.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdController implements AdImpressionHandler {
    public final long timeoutMs = 150L;
    /**
     * Set on the first onPageLoaded so that onAdLoaded runs once; only release clears it.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Cleared by clearEventFlags and release.
     */
    public final AtomicBoolean activeViewSent = new AtomicBoolean(false);
    /**
     * Set by requestImpression; while true, onViewAttached leaves the page as it is instead of
     * closing it.
     */
    public final AtomicBoolean adReady = new AtomicBoolean(false);
    /**
     * Guards onClose so the close work runs once, until clearEventFlags or a new controller resets
     * it.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * True while a window.getHtml() call is in flight; later fetchHtml callers queue in
     * htmlCallbacks instead of starting a second script call.
     */
    public final AtomicBoolean htmlRequested = new AtomicBoolean(false);
    /**
     * Same in-flight guard as htmlRequested, for window.getTag() and tagCallbacks.
     */
    public final AtomicBoolean tagRequested = new AtomicBoolean(false);
    public CallbackQueue<SafeRunnable> tagCallbacks = new CallbackQueue<>();
    public CallbackQueue<SafeRunnable> htmlCallbacks = new CallbackQueue<>();

    public final AdFormat adFormat;
    /**
     * Chooses the branch in onPageLoaded: true waits for the tag fetch before the sample check,
     * false checks at once.
     */
    public final boolean deferredLoad;
    /**
     * In the non-deferred branch of onPageLoaded, true also prefetches HTML and tag on the
     * TaskExecutor.
     */
    public final AtomicBoolean retryEnabled;
    /**
     * Boxed, but always set from a primitive boolean in the constructor, so the unboxing in
     * checkAutoRefresh cannot meet null.
     */
    public final Boolean autoRefresh;
    /**
     * Tasks held back by enqueueImpression and enqueueClick, posted in insertion order by
     * flushPendingEvents.
     */
    public CallbackQueue<PendingEvent> pendingEvents = new CallbackQueue<>();
    /**
     * Set by onUserConsumed; once true, canSendImpression returns false and new tasks are posted
     * instead of held.
     */
    public AtomicBoolean consumed = new AtomicBoolean(false);

    public Object adView;
    public AdCallback listener;
    public AdDataProvider adInfo;
    public AdImpression impression;
    public EventListener<Object> userConsumedListener;
    /**
     * Optional hook: when set, every send path passes an AdImpression through enrich and continues
     * in its callback with the returned one.
     */
    public DataEnricher impressionInterceptor;
    public EventBus2 eventDispatcher;
    /**
     * Set by onSignalReceived; until then, non-capture impressions are held in pendingEvents.
     */
    public AtomicBoolean readyFlag;
    /**
     * Replaced by resetState with a new AtomicBoolean rather than updated in place, so its value
     * follows the config at the time of the last reset.
     */
    public AtomicBoolean dedupEnabled;

    public AdFormatType adListener;


    public BannerAdController(
            @NonNull AdFormat adFormat,
            @Nullable Object adView,
            @NonNull EventBus2 eventDispatcher,
            boolean deferredLoad,
            boolean defaultWebViewErrorRetryEnabled,
            boolean autoRefreshEnabled
    ) {
        this.adFormat = adFormat;
        this.adView = adView;
        this.eventDispatcher = eventDispatcher;
        this.deferredLoad = deferredLoad;
        this.retryEnabled = new AtomicBoolean(defaultWebViewErrorRetryEnabled);
        this.readyFlag = new AtomicBoolean(false);
        this.autoRefresh = autoRefreshEnabled;
        // resetState must run here, because canSendImpression dereferences dedupEnabled and would
        // fail on null.
        resetState();
    }

    public void resetState() {
        this.dedupEnabled = new AtomicBoolean(
                ConfigManager.INSTANCE.getBlockListWrapper().isEnabled("duc")
        );
    }

    public void initDedup() {
        resetState();
    }

    /**
     * Posts every held task to the global EventBus in insertion order, then empties the queue, so
     * each task is posted at most once.
     */
    public void flushPendingEvents() {
        pendingEvents.size();
        for (int i = 0; i < pendingEvents.size(); i++) {
            EventBus.getInstance().post(pendingEvents.get(i));
        }
        pendingEvents.clear();
    }

    public void requestAutoRefreshCheck() {
        checkAutoRefresh();
    }

    /**
     * Called when the view is attached: unless an impression request has already marked the ad
     * ready, the ad is closed and a banner web view is blanked.
     */
    @Override
    public void onViewAttached(@Nullable WeakReference<WebView> webViewRef) {
        if (adReady.get()) {
            return;
        }
        onClose(webViewRef, null);
    }

    @Override
    public void onPageLoaded(@Nullable WeakReference<WebView> webViewRef,
                             @Nullable String location,
                             boolean isFinished) {

        // impression must already exist here (initialize has run); an empty location keeps the URL
        // recorded earlier.
        if (!TextUtils.isEmpty(location)) {
            impression.setUrl(location);
        }

        if (!loaded.get()) {
            loaded.set(true);
            onAdLoaded(webViewRef);
        }

        // Steps below need a finished page; an unfinished load only records the URL and the
        // first-load data.
        if (!isFinished) {
            return;
        }

        if (deferredLoad) {
            // HTML is fetched with an empty callback just to fill impression; only the tag fetch
            // carries the follow-up sample check.
            fetchHtml(webViewRef, new SafeRunnable(() -> {
            }));
            fetchTag(webViewRef, new SafeRunnable(() -> {
                onWebViewReady(webViewRef);
            }));
        } else {
            scheduleUrlCheck(webViewRef);

            if (retryEnabled.get()) {
                TaskExecutor.getInstance().execute(new SafeRunnable(() -> {
                    prepareWebView(webViewRef);
                }));
            }
        }
    }

    private void onWebViewReady(@Nullable WeakReference<WebView> webViewRef) {
        scheduleUrlCheck(webViewRef);
    }

    /**
     * Warms impression with HTML and tag so a later impression request finds both set and skips
     * the script calls.
     */
    private void prepareWebView(@Nullable WeakReference<WebView> webViewRef) {
        fetchHtml(webViewRef, new SafeRunnable(() -> {
        }));
        fetchTag(webViewRef, new SafeRunnable(() -> {
        }));
    }

    /**
     * With an enricher, the enriched impression's ad data is copied into impression before the
     * TimedEvent goes out; without one, the event goes out at once.
     */
    @Override
    public void onDelayedSend(final long loadTime) {
        DataEnricher enricher = impressionInterceptor;
        if (enricher != null) {
            enricher.enrich(impression, updater -> sendTimed(loadTime, updater));
        } else {
            sendTimedEvent(loadTime);
        }
    }

    /**
     * Exceptions are logged and swallowed, so a failing enricher result drops only this timed
     * event.
     */
    private void sendTimed(long loadTime, AdImpression updater) {
        try {
            impression.setAdData(updater.getAdData());
            sendTimedEvent(loadTime);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void resetImpression() {
        // Replaces impression with a new AdImpression constructed from the current one; code
        // holding the old object keeps it.
        impression = new AdImpression(impression);
    }

    @Override
    public void clearEventFlags() {
        // Rearms onClose and onViewAttached for a new display of the ad.
        activeViewSent.set(false);
        adReady.set(false);
        closed.set(false);
    }

    /**
     * Stores the signal and marks the controller ready; held tasks are flushed only when
     * canSendImpression is false, so with dedup on they wait until the user-consumed event.
     */
    @Override
    public void onSignalReceived(@NonNull SignalResult<String> signalResult) {
        if (impression != null) {
            impression.setSignal(signalResult.getValue());
        }
        readyFlag.set(true);
        if (canSendImpression()) {
            return;
        }
        flushPendingEvents();
    }

    @Override
    public void onTagChanged(@Nullable WeakReference<WebView> webViewRef, @NonNull String newTag) {
        if (impression != null) {
            impression.setTag(newTag);
            // A new tag may make the impression eligible for a sample send, so the check runs
            // again.
            scheduleUrlCheck(webViewRef);
        }
    }

    /**
     * Starts a sample send only when the web view is alive, impression and adInfo exist, the
     * impression is not yet tracked, sampling is on and the format is supported; the sampler's own
     * check then runs on the TaskExecutor.
     */
    public final void scheduleUrlCheck(
            @Nullable WeakReference<WebView> webViewRef
    ) {
        if (webViewRef == null || webViewRef.get() == null || impression == null || adInfo == null) {
            return;
        }
        if (!adInfo.isTracked(impression) && adInfo.isSampleEnabled() && ClassUtils.isSupportedFormat(this.adFormat)) {
            TaskExecutor.getInstance().execute(new SafeRunnable(() -> {
                maybeSendSample(webViewRef);
            }));
        }
    }

    private void maybeSendSample(
            WeakReference<WebView> webViewRef) {
        if (SampleAdDataHandler.getInstance().shouldSendSample(impression)) {
            // A sample goes through the normal request path with no tags, no capture and no
            // completion callback.
            onImpressionRequest(webViewRef, new ArrayList<>(), false, true, null);
        }
    }

    /**
     * Copies the HTML already held by impression onto sessionUpdater, so sendImpression copies it
     * back instead of clearing it, then sends either directly or after the enricher returns.
     */
    private void prepareImpression(
            @NonNull AdImpression sessionUpdater,
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull List<ImpressionTag> tags,
            boolean shouldCapture,
            boolean isSample,
            @Nullable SafeRunnable onComplete

    ) {
        if (impression != null) {
            sessionUpdater.setHtml(impression.getHtml());
        }

        DataEnricher enricher = impressionInterceptor;

        if (enricher != null) {
            enricher.enrich(sessionUpdater,
                    updatedImpression -> handleImpression(webViewRef, tags, shouldCapture, isSample, onComplete, updatedImpression)
            );
        } else {
            sendImpression(webViewRef, tags, shouldCapture, isSample, sessionUpdater, new SafeRunnable(() ->
                    maybeShowAfterLoad(shouldCapture, webViewRef, onComplete)
            ));
        }

    }

    private void handleImpression(WeakReference<WebView> webViewRef, @NonNull List<ImpressionTag> tags, boolean shouldCapture, boolean isSample, @Nullable SafeRunnable onComplete, AdImpression updatedImpression) {
        sendImpression(webViewRef, tags, shouldCapture, isSample, updatedImpression, new SafeRunnable(() ->
                onAfterSend(shouldCapture, webViewRef, onComplete)
        ));
    }

    /**
     * For a capture request the ad is closed (banner blanked) and then scheduled to be shown
     * again.
     */
    private void onAfterSend(boolean shouldCapture, WeakReference<WebView> webViewRef, @Nullable SafeRunnable onComplete) {
        if (shouldCapture) {
            onClose(webViewRef, onComplete);
            scheduleShowAd();
        }
    }

    /**
     * Used when no enricher is set; it does the same close and re-show step as onAfterSend.
     */
    private void maybeShowAfterLoad(boolean shouldCapture, WeakReference<WebView> webViewRefFinal, @Nullable SafeRunnable onComplete) {
        if (shouldCapture) {
            onClose(webViewRefFinal, onComplete);
            scheduleShowAd();
        }
    }

    /**
     * Held tasks are posted only if canSendImpression is false; otherwise the final clear drops
     * them. The listener subscribed in initialize is removed, so the controller needs initialize
     * again before reuse.
     */
    @Override
    public void release() {
        if (pendingEvents.size() > 0 && !canSendImpression()) {
            flushPendingEvents();
        }
        adView = null;
        listener = null;
        adInfo = null;
        activeViewSent.set(false);
        adReady.set(false);
        impression = null;
        impressionInterceptor = null;
        loaded.set(false);
        AdCore.INSTANCE.getEventBus().unsubscribeItem(this.userConsumedListener);
        userConsumedListener = null;
        if (eventDispatcher != null) {
            eventDispatcher = null;
        }
        pendingEvents.clear();
    }

    /**
     * True only for a GAM ad whose creative id is in the configured blocked list; a missing config
     * or impression yields false.
     */
    public boolean isBlockedByGam() {
        if (adInfo != null && adInfo.getAdSdk() == AdSdk.GAM) {
            AdCore adCore = AdCore.INSTANCE;
            if (adCore.getConfig() != null && impression != null) {
                return adCore.getConfig().getBlockedList().contains(impression.getCreativeId());
            }
        }
        return false;
    }

    /**
     * Copies identity data from adInfo into impression; adInfo must be non-null whenever
     * impression is, as it is after initialize.
     */
    public final void fillImpressionData() {
        if (impression == null) {
            return;
        }

        impression.setAdNetwork(adInfo.getAdNetwork());
        impression.setUnitId(adInfo.getUnitId());
        impression.setAdFormatType(adListener);
        impression.setAdFormat(adFormat);
        impression.setFormatLabel(adFormat);
        impression.setSdkType(adInfo.getAdSdk());
        impression.setCreativeId(adInfo.getCreativeId());
        impression.setAdSize(adInfo.getAdSize());
    }

    @Override
    public void pauseImpression() {
        // Requires a live impression; after release this dereferences null.
        impression.pause();
    }

    /**
     * True means hold: with dedup on and no user-consumed event yet, tasks go to pendingEvents.
     * Example: dedupEnabled true, consumed false gives true; after onUserConsumed it gives false
     * and tasks are posted.
     */
    public boolean canSendImpression() {
        return dedupEnabled.get() && !consumed.get();
    }

    public void setAdInfo(@NonNull AdDataProvider adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdListener(AdFormatType listener) {
        this.adListener = listener;
    }

    @Override
    public void setCallback(@NonNull AdCallback listener) {
        this.listener = listener;
    }

    /**
     * setAdInfo comes before the AdImpression is built because the ad size is read from adInfo;
     * with a session already active the banner is hidden at once.
     */
    public void initialize(@NonNull String adNetwork,
                           @NonNull AdDataProvider adInfo,
                           @Nullable AdFormatType adListener,
                           DataEnricher enricher) {
        setAdInfo(adInfo);
        impression = new AdImpression(adNetwork, adInfo.getAdSize());
        impression.setFormatLabel(adFormat);
        impression.setSdkType(adInfo.getAdSdk());
        setAdListener(adListener);
        this.impressionInterceptor = enricher;

        this.userConsumedListener = new EventListener<>(AdEvent.APP_ON_USER_CONSUMED,
                this::onUserConsumed);
        AdCore adCore = AdCore.INSTANCE;
        adCore.getEventBus().subscribeItem(this.userConsumedListener);

        if(adCore.isSessionActive()){
            checkAutoRefresh();
        }
    }

    /**
     * Runs the request as a chain: fetch the page URL if missing, then the tag, then route the
     * impression. A blocked creative returns without running onComplete; a collected web view runs
     * it and stops.
     */
    @Override
    public void onImpressionRequest(@Nullable WeakReference<WebView> webViewRef,
                                    @NonNull List<ImpressionTag> tags,
                                    boolean shouldCapture,
                                    boolean isSample,
                                    @Nullable SafeRunnable onComplete) {

        if (isBlockedByGam()) {
            return;
        }

        if (webViewRef == null || webViewRef.get() == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (shouldCapture) {
            // A capture request hides an auto-refreshing banner first; it is shown again after the
            // send, through scheduleShowAd.
            checkAutoRefresh();
        }

        sendHtmlIfReady(webViewRef, new SafeRunnable(() -> {
            fetchTagThenSend(webViewRef, tags, shouldCapture, isSample, onComplete);
        }));
    }

    @Override
    public void requestImpression(@Nullable WeakReference<WebView> webViewRef,
                                  @NonNull List<ImpressionTag> tags,
                                  @NonNull SafeRunnable onComplete) {
        // Marks the ad ready so a later onViewAttached does not close it; this path always
        // captures and is never a sample.
        adReady.set(true);
        onImpressionRequest(
                webViewRef, tags, true, false, onComplete);
    }

    /**
     * Banners only: with auto-refresh on, the ad view is made INVISIBLE, which keeps its layout
     * space.
     */
    public void checkAutoRefresh() {
        if (adFormat != AdFormat.BANNER) return;
        if (autoRefresh) {
            ClassUtils.post(this::hideAdView);
        }
    }

    /**
     * The banner is shown again only when no session is active; otherwise it stays hidden.
     */
    public void scheduleShowAd() {
        if (adFormat != AdFormat.BANNER) return;
        if (AdCore.INSTANCE.isSessionActive()) return;
        ClassUtils.post(this::showAdView);
    }

    private void showAdView() {
        // Only INVISIBLE views are made visible, so a view set to GONE elsewhere stays gone.
        if (adInfo != null && adInfo.getAdView() != null && adInfo.getAdView().getVisibility() == View.INVISIBLE) {
            adInfo.getAdView().setVisibility(View.VISIBLE);
        }
    }

    private void hideAdView() {
        if (adInfo != null && adInfo.getAdView() != null) {
            adInfo.getAdView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first call notifies the listener; non-banner formats delegate to adInfo.handleClose,
     * banners blank their web view. Later calls, and calls with a collected web view, only run
     * onComplete.
     */
    public final void onClose(
            @Nullable WeakReference<WebView> webViewRef,
            @Nullable SafeRunnable onComplete
    ) {
        if (closed.get()) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        closed.set(true);

        if (listener != null) {
            listener.onAdClosed();
        }

        if (adFormat != AdFormat.BANNER) {
            if (adInfo != null) {
                adInfo.handleClose();
            }
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (webViewRef == null || webViewRef.get() == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        ClassUtils.post(() -> {
            loadOrFinish(webViewRef, onComplete);
        });
    }

    private void loadOrFinish(
            @Nullable WeakReference<WebView> webViewRef, @Nullable SafeRunnable onComplete
    ) {
        // The weak reference is checked again because the WebView may be collected between posting
        // and running.
        if (webViewRef != null && webViewRef.get() != null) {
            loadBlankHtml(webViewRef, onComplete);
        } else {
            TaskExecutor.getInstance().execute(onComplete);
        }
    }

    // Replaces the web view content with an empty page
    public void loadBlankHtml(WeakReference<WebView> webViewRef, final SafeRunnable onComplete) {
        // The blank page defines AFMA_updateActiveView as a function returning null, so a call to
        // that name on the blank page finds a definition.
        String blankHtml = "<!doctype HTML><html><head>" +
                "<script>" +
                "function AFMA_updateActiveView() { return null; }" +
                "</script>" +
                "</head><body></body></html>";
        // Callers must ensure the referent is alive; the load is asynchronous, so onComplete runs
        // before the blank page has finished loading.
        webViewRef.get().loadDataWithBaseURL("about:blank", blankHtml, "text/html", "UTF-8", null);
        TaskExecutor.getInstance().execute(onComplete);
    }

    /**
     * Copies ad data from adInfo, and tag, ltag, HTML and URL from updater into impression, then
     * enqueues it. A sample enqueues impression itself; otherwise only the first tag is sent, on a
     * new AdImpression with the same session id. Example: tags [A, B] sends one task tagged A.
     */
    public final void sendImpression(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull List<ImpressionTag> tags,
            boolean shouldCapture,
            boolean isSample,
            AdImpression updater,
            @Nullable SafeRunnable onComplete
    ) {

        if (isBlockedByGam()) {
            return;
        }

        if (webViewRef == null || webViewRef.get() == null || adInfo == null || impression == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        impression.setAdData(adInfo.getAdData(webViewRef.get()));
        impression.setTag(updater.getTag());
        impression.setLtag(updater.getLtag());
        impression.setHtml(updater.getHtml());
        impression.setUrl(updater.getUrl());

        try {
            if (isSample) {
                enqueueImpression(shouldCapture, isSample, impression);
            } else {
                if (tags.isEmpty()) {
                    // An empty tag list on a non-sample request ends here without running
                    // onComplete.
                    return;
                }

                // Get first item from tags and prepare new updater to send
                AdImpression newUpdater = new AdImpression(impression, impression.getSessionId());
                ImpressionTag newTag = tags.get(0);
                newUpdater.setImpressionTag(newTag);
                enqueueImpression(shouldCapture, isSample, newUpdater);
            }
            TaskExecutor.getInstance().execute(onComplete);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    private void sendWithCurrentImpression(final WeakReference<WebView> webViewRef, final List<ImpressionTag> tags, final boolean isCapture, final boolean isSample, final SafeRunnable onComplete) {
        // Passes the live impression as the updater, so sendImpression copies its fields back onto
        // the same object.
        routeImpression(webViewRef, tags, isCapture, isSample, impression, onComplete);
    }

    public final void routeImpression(@Nullable WeakReference<WebView> webViewRef,
                                      @NonNull List<ImpressionTag> tags,
                                      boolean shouldCapture,
                                      boolean isSample,
                                      AdImpression updater,
                                      @Nullable SafeRunnable onComplete) {
        // Samples skip the HTML fetch and go straight to sendImpression, through the enricher when
        // set; other requests fetch HTML first.
        if (isSample) {
            DataEnricher enricher = impressionInterceptor;
            if (enricher != null) {
                enricher.enrich(updater,
                        enriched -> sendEnrichedImpression(webViewRef, tags, shouldCapture, isSample, onComplete, enriched));
            } else {
                sendImpression(webViewRef, tags, shouldCapture, isSample, updater, onComplete);
            }
            return;
        }
        fetchHtml(webViewRef, new SafeRunnable(() ->
                prepareImpression(updater, webViewRef, tags, shouldCapture, isSample, onComplete)
        ));
    }

    private void sendEnrichedImpression(WeakReference<WebView> webViewRef, List<ImpressionTag> tags, boolean shouldCapture, boolean isSample, SafeRunnable onComplete, AdImpression enriched) {
        sendImpression(webViewRef, tags, shouldCapture, isSample, enriched, onComplete);
    }

    public final void scheduleSendParams(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        if (impression == null) return;
        // Ad parameters are built on the TaskExecutor rather than on the caller's thread.
        TaskExecutor.getInstance().execute(new SafeRunnable(() -> {
            sendAdParams(webViewRef);
        }));
    }

    /**
     * Runs once per load through the loaded flag: identity data first, then the parameter send,
     * which is skipped for a blocked creative.
     */
    public final void onAdLoaded(@Nullable WeakReference<WebView> ref) {
        AdCore.INSTANCE.ensureInitialized();
        fillImpressionData();
        if (!isBlockedByGam()) {
            scheduleSendParams(ref);
        }
    }

    /**
     * Posting rules in order: held while canSendImpression is true; else held while not ready
     * unless capturing; else posted. Example: dedup off, readyFlag false, shouldCapture true means
     * posted at once. The third argument is false only when this object is an ImmersiveAdView.
     */
    public final void enqueueImpression(final boolean shouldCapture, final boolean isSample, final AdImpression updater) throws JSONException {
        final SampleImpressionTask task = new SampleImpressionTask(
                shouldCapture,
                isSample,
                !(this instanceof ImmersiveAdView),
                updater,
                AdSessionType.class,
                (s, sessionId, updater1) -> {
                    // Only samples are saved back to SampleAdDataHandler when the task calls back.
                    if (isSample) {
                        SampleAdDataHandler.getInstance().saveOrUpdateSample(updater);
                    }
                }

        );
        if (canSendImpression()) {
            pendingEvents.add(task);
            return;
        }
        if (!readyFlag.get() && !shouldCapture) {
            pendingEvents.add(task);
            return;
        }
        EventBus.getInstance().post(task);
    }

    /**
     * Unlike impressions, this task waits only on canSendImpression, not on readyFlag, and is
     * logged before posting.
     */
    public final void enqueueClick(AdImpression updater) throws JSONException {
        final ImpressionTask task = new ImpressionTask(updater, AdSessionType.class, (number, sessionId, sampleAdUpdater) -> {
        });
        if (canSendImpression()) {
            pendingEvents.add(task);
            return;
        }
        logImpression(updater);
        EventBus.getInstance().post(task);
    }

    public void logImpression(AdImpression updater) {
        if (AdCore.INSTANCE.isDebugLogging()) {
            // Only with debug logging on; a null updater or adView prints empty fields.
            Logger.log("Recorded New Impression - \n"
                    + " Impression UUID: " + (updater != null ? updater.getSessionId() : "") + "\n"
                    + " AdNetwork: " + (updater != null ? updater.getAdNetwork() : "") + "\n"
                    + " AdFormat: " + (updater != null ? updater.getAdFormat() : "") + "\n"
                    + " AdUnitId: " + (updater != null ? updater.getUnitId() : "") + "\n"
                    + " CreativeId: " + (updater != null ? updater.getCreativeId() : "") + "\n"
                    + " AdView Object HashCode: " + (adView != null ? adView.hashCode() : ""));
        }
    }

    public void setClickInfo(ClickData info) {
        if (impression != null) {
            impression.setClickData(info);
        }
    }

    /**
     * impression is dereferenced unchecked; scheduleSendParams checked it before scheduling this
     * call.
     */
    private void sendAdParams(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        if (adInfo == null) return;
        impression.setAdData(adInfo.getAdData(webViewRef.get()));
        try {
            // Listeners on eventDispatcher get the filled impression before the task is enqueued.
            eventDispatcher.post(AdEvent.ON_PARAMS_READY, impression);
            enqueueClick(impression);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    @Override
    public void updateTag(@Nullable String tag) {
        if (impression == null) return;
        impression.setUpdatedTag(tag);
        EventBus.getInstance().post(new TagUpdateEvent(impression));
    }

    public final void sendTimedEvent(final long loadTimeMs) {
        // Captures impression as it is now; it may be null after release.
        EventBus.getInstance().post(new TimedEvent(loadTimeMs, impression));
    }

    /**
     * result is the JSON text of the script's return value. Example: {"html":"<p>x</p>"} stores
     * <p>x</p>; a value reading "null" in any case, or a blank result, leaves the HTML unchanged.
     * All waiting callbacks run in order whatever the parse outcome, then the in-flight flag is
     * cleared.
     */
    private void onHtmlReceived(SafeRunnable onComplete, String result) {
        String html;
        try {
            if (!StringUtils.isBlank(result)) {
                JSONObject jsonHtml = new JSONObject(result);
                html = jsonHtml.optString("html");
                if (impression != null && !html.equalsIgnoreCase("null")) {
                    impression.setHtml(html);
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }

        htmlCallbacks.add(onComplete);
        for (int i = 0; i < htmlCallbacks.size(); i++) {
            TaskExecutor.getInstance().execute(htmlCallbacks.get(i));
        }
        htmlCallbacks.clear();
        htmlRequested.set(false);
    }

    /**
     * Skips the script call when impression is missing or already has HTML, or when there is no
     * web view or adInfo; in those cases onComplete runs at once.
     */
    public final void fetchHtml(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull SafeRunnable onComplete

    ) {
        if (impression == null || !TextUtils.isEmpty(impression.getHtml())) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        if (webViewRef == null || webViewRef.get() == null || adInfo == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (htmlRequested.get()) {
            htmlCallbacks.add(onComplete);
            return;
        }

        htmlRequested.set(true);
        ClassUtils.post(() -> {
            evaluateHtml(webViewRef, onComplete);
        });

    }

    /**
     * Despite the name, this fetches the page URL when impression has none; impression must be
     * non-null.
     */
    public final void sendHtmlIfReady(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull SafeRunnable onComplete
    ) {
        if (webViewRef == null || webViewRef.get() == null) {
             TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        if (TextUtils.isEmpty(impression.getUrl())) {
              ClassUtils.post(() -> {
                  fetchUrl(webViewRef, onComplete);
              });
            return;
        }
        TaskExecutor.getInstance().execute(onComplete);
    }

    /**
     * Reads window.location.href through the page; onLocationLoaded stores the result.
     */
    private void fetchUrl(WeakReference<WebView> webViewRef, SafeRunnable onComplete) {
        webViewRef.get().evaluateJavascript("window.location.href", new JsResultCallback<>(rawLocation -> onLocationLoaded(onComplete, webViewRef, rawLocation)));
    }

    private void onLocationLoaded(SafeRunnable onComplete, WeakReference<WebView> webViewRef, String rawLocation) {
        if (impression == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        if (!TextUtils.isEmpty(rawLocation)) {
            impression.setUrl(rawLocation);
        } else {
            // An empty script result falls back to the URL the WebView itself reports.
            impression.setUrl(webViewRef.get().getUrl());
        }
        TaskExecutor.getInstance().execute(onComplete);
    }

    private void evaluateHtml(WeakReference<WebView> webViewRef, SafeRunnable onComplete) {
        webViewRef.get().evaluateJavascript("window.getHtml();", new JsResultCallback<>(value -> onHtmlReceived(onComplete, value)));
    }

    /**
     * Runs after the URL step of onImpressionRequest: fill the tag, then route the current
     * impression.
     */
    private void fetchTagThenSend(
            final WeakReference<WebView> webViewRef,
            final List<ImpressionTag> tags,
            final boolean shouldCapture,
            final boolean isSample,
            final SafeRunnable onComplete
    ) {
        fetchTag(
                webViewRef,
                new SafeRunnable(() -> {
                    sendWithCurrentImpression(webViewRef, tags, shouldCapture, isSample, onComplete);
                })
        );
    }

    /**
     * Tag sources in order: the one already on impression, then adInfo.getTag(), then
     * window.getTag() in the page, with concurrent page calls coalesced like fetchHtml.
     */
    public final void fetchTag(
            @Nullable
            WeakReference<WebView> webViewRef,
            @NonNull SafeRunnable onComplete

    ) {
        if (impression == null || !TextUtils.isEmpty(impression.getTag())) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        // A null adInfo yields an empty tag, which falls through to the check below and ends the
        // fetch.
        String tagFromAdInfo = adInfo != null
                ? adInfo.getTag()
                : "";

        if (!TextUtils.isEmpty(tagFromAdInfo)) {
            impression.setTag(tagFromAdInfo);
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (webViewRef == null || webViewRef.get() == null || adInfo == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (tagRequested.get()) {
            tagCallbacks.add(onComplete);
            return;
        }

        tagRequested.set(true);

        ClassUtils.post(() -> {
            evaluateTag(webViewRef, onComplete);
        });
    }

    private void evaluateTag(WeakReference<WebView> webViewRef, SafeRunnable onComplete) {
        webViewRef.get()
                .evaluateJavascript("window.getTag();", new JsResultCallback<>(response -> onTagReceived(onComplete, response)));
    }

    /**
     * ltag is stored unless it reads "null", so a missing key stores an empty string; tag is
     * stored only when non-empty and not "null". Example: {"tag":"t1","ltag":null} sets tag t1 and
     * keeps the old ltag.
     */
    private void onTagReceived(SafeRunnable onComplete, String tagData) {
        try {
            if (impression != null && !StringUtils.isBlank(tagData)) {
                JSONObject tagJson = new JSONObject(tagData);
                String ltag = tagJson.optString("ltag");
                if (!ltag.equalsIgnoreCase("null")) {
                    this.impression.setLtag(ltag);
                }
                final String tag = tagJson.optString("tag", "");
                if (!TextUtils.isEmpty(tag) && !tag.equalsIgnoreCase("null")) {
                    this.impression.setTag(tag);
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        tagCallbacks.add(onComplete);
        for (int i = 0; i < tagCallbacks.size(); i++) {
            TaskExecutor.getInstance().execute(tagCallbacks.get(i));
        }
        tagCallbacks.clear();
        tagRequested.set(false);
    }

    /**
     * Marks the user-consumed event, which turns canSendImpression false, and flushes held tasks
     * if a signal has already arrived; returns Unit for the Kotlin listener.
     */
    public Unit onUserConsumed(@Nullable Object o) {
        consumed.set(true);
        if (readyFlag.get()) {
            flushPendingEvents();
        }
        return Unit.INSTANCE;
    }
}
