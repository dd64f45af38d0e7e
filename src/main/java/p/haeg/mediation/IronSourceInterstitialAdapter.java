/*
 * Adapts LevelPlay interstitial callbacks into this mediation layer: the SDK talks only to
 * internalListener, which updates adapter state and then forwards each event to the publisher's
 * own listener. Load results reach handleAdLoad either from the winner detector built in the
 * constructor or from a TaskExecutor task queued by onLoadedAd. handleAdLoad wraps the ad,
 * attaches network info and hands it to adNetworkAdapter. The shared loadPending flag carries a
 * one-shot ready notification between the callbacks and handleAdLoad. release cancels the detector
 * and drops the publisher listener, so later callbacks stop forwarding.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class IronSourceInterstitialAdapter extends AdAdapterBase<IronsourceInterstitialAd> {

    /**
     * Set when a ready notification has to wait for adNetworkAdapter; handleAdLoad clears it and
     * posts the notification, and onAdReady clears it. Atomic because it is written from SDK
     * callbacks and from the TaskExecutor thread.
     */
    public final AtomicBoolean loadPending = new AtomicBoolean(false);

    /**
     * Null after release; every callback that uses it checks for null first, except onLoadedAd,
     * which is reached only after such a check.
     */
    public LevelPlayInterstitialWinnerDetector loadTimer;

    public LevelPlayInterstitialListener listener;

    /**
     * Each callback updates adapter state first and forwards to the publisher listener after,
     * except onAdShowFailed, which forwards before notifyShowFailed.
     */
    public final LevelPlayInterstitialListener internalListener = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            loadPending.set(false);
            resetLoad();
            // When the manager is ready and a detector exists, the detector restarts with a 100 ms
            // status check; when the manager is not ready, the ad is shown directly through
            // showAd.
            if (NetworkStateManager.getInstance().isReady()) {
                if (Objects.nonNull(loadTimer)) {
                    loadTimer.cancel();
                    loadTimer.startAdStatusChecker(adInfo, 100L);
                }
            } else {
                showAd();
            }

            if (Objects.nonNull(listener)) {
                listener.onAdReady(adInfo);
                // restartTimer runs only when a publisher listener is set.
                restartTimer();
            }
        }

        // Cancels the detector so it cannot also call handleAdLoad, marks the ready notification
        // as pending, and moves the load work onto TaskExecutor.
        private void onLoadedAd(final AdInfo adInfo) {
            loadTimer.cancel();
            loadPending.set(true);
            TaskExecutor.getInstance().execute(new SafeRunnable(() -> handleLoadedAd(adInfo)));
        }

        private void handleLoadedAd(final AdInfo adInfo) {
            handleAdLoad(adInfo, false);
            scheduleRetry();
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            if (Objects.nonNull(listener)) {
                listener.onAdLoadFailed(ironSourceError);
            }
        }

        @Override
        public void onAdOpened(final AdInfo adInfo) {
            if (Objects.nonNull(adConfig)) {
                adConfig.onAdOpened();
            }

            if (Objects.nonNull(loadTimer)) {
                // A winning ad notifies readiness at once if adNetworkAdapter exists; otherwise
                // loadPending defers it to handleAdLoad. A non-winning ad is treated as a fresh
                // load through onLoadedAd.
                if (loadTimer.isWinner(adInfo)) {
                    if (!showPendingIfReady()) {
                        loadPending.set(true);
                    }
                } else {
                    resetLoad();
                    onLoadedAd(adInfo);
                }
            } else {
                showPendingIfReady();
            }

            if (Objects.nonNull(listener)) {
                listener.onAdOpened(adInfo);
                scheduleRetry();
            }
        }

        // Returns false when adNetworkAdapter is null, so the caller can defer the notification.
        private boolean showPendingIfReady() {
            if (Objects.nonNull(adNetworkAdapter)) {
                adNetworkAdapter.notifyAdReady(IronSourceInterstitialAdapter.this.adRef.get());
                return true;
            }
            return false;
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            if (Objects.nonNull(listener)) {
                listener.onAdShowFailed(ironSourceError, adInfo);
            }
            notifyShowFailed();
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            if (Objects.nonNull(IronSourceInterstitialAdapter.this.adNetworkAdapter)) {
                adNetworkAdapter.onAdClicked();
            }

            if (Objects.nonNull(listener)) {
                listener.onAdClicked(adInfo);
            }
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            if (Objects.nonNull(listener)) {
                listener.onAdShowSucceeded(adInfo);
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            if (Objects.nonNull(IronSourceInterstitialAdapter.this.adConfig)) {
                IronSourceInterstitialAdapter.this.adConfig.onAdClosed();
            }

            if (Objects.nonNull(IronSourceInterstitialAdapter.this.adNetworkAdapter)) {
                adNetworkAdapter.onAdClosed();
            }

            if (Objects.nonNull(listener)) {
                listener.onAdClosed(adInfo);
                // onClosedReset runs only when a publisher listener is set, so after release a
                // close does not trigger it.
                onClosedReset();
            }
        }
    };

    public IronSourceInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The listener object supplied in the params must be a LevelPlayInterstitialListener, or
        // this cast throws ClassCastException.
        listener = (LevelPlayInterstitialListener) mediationParams.getAdListener();
        initAdapter();
        // The detector gives up after 35 seconds (35000 ms) and reports the winning AdInfo and an
        // all-ready flag to handleAdLoad.
        loadTimer = new LevelPlayInterstitialWinnerDetector(networkListeners, (info, allReady) -> {
            handleAdLoad((AdInfo) info, (boolean) allReady);
            return Unit.INSTANCE;
        }, TimeUnit.SECONDS.toMillis(35));
    }

    @NonNull
    @Override
    public Object getAdListenerObject() {
        return getAdListener();
    }

    @Override
    public Object getAdListener() {
        return internalListener;
    }

    /**
     * Does nothing when adConfig is null.
     */
    public final void showAd() {
        if (adConfig == null) {
            return;
        }
        adConfig.show(adRef.get(),
                AdFormat.INTERSTITIAL,
                AdSdk.NONE,
                placementId,
                DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH, null, adCallback);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        super.release();
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        loadTimer = null;
        listener = null;
    }

    @NonNull
    public MediatorExtraData createAdWrapper(IronsourceInterstitialAd adObject, String adapterName, Object forwardAd) {
        placementId = adObject.getPlacementId();
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the SDK's
        // interstitial ad-unit name.
        if (TextUtils.isEmpty(placementId)) {
            placementId = IronSource.AD_UNIT.INTERSTITIAL.toString();
        }
        return new MediatorExtraData(AdSdk.IRONSOURCE, adObject, AdFormat.INTERSTITIAL, placementId);
    }

    /**
     * With forwardAd true the ad is only shown, and adInfo is never read. With forwardAd false
     * adInfo must be non-null, because its network and instance id are read at once.
     */
    public final Unit handleAdLoad(AdInfo adInfo, boolean forwardAd) {
        if (forwardAd) {
            showAd();
            return Unit.INSTANCE;
        }
        String adNetwork = adInfo.getAdNetwork();
        MediatorExtraData ad = createAdWrapper(adRef.get(), null, null);
        ad.setInstanceId(adInfo.getInstanceId());
        ad.setAdNetwork(AdNetworkMapper.INSTANCE.mapAdNetwork(adInfo.getAdNetwork()));

        attachAdInfo(NetworkStateManager.getInstance().getConfig(), ad, adNetwork);
        // adNetworkAdapter is replaced, and onAdLoaded runs, only when no load of this format is
        // still pending.
        if (!isAdLoadPending(adData, AdFormat.INTERSTITIAL)) {
            adNetworkAdapter = adData.getAdNetworkAdapter();

            if (adNetworkAdapter != null) {
                adNetworkAdapter.onAdLoaded(adData.getAdObject());
                // The pending ready notification fires at most once per flag set: the flag is
                // cleared before the notification is posted.
                if (loadPending.get()) {
                    loadPending.set(false);
                    ClassUtils.post(this::notifyCallbackLoaded);
                }
            }
        }
        return Unit.INSTANCE;
    }

    private void notifyCallbackLoaded() {
        // Checks adNetworkAdapter again because it can change between posting and running.
        if (Objects.nonNull(adNetworkAdapter)) {
            adNetworkAdapter.notifyAdReady(adRef.get());
        }
    }
}
