/*
 * Interstitial adapter for one ad network that reports verification as pending until the ad is
 * displayed. The constructor passes a FeatureManager with the network's single activity class name
 * and no player handler, then loads the poller config and initializes. onAdLoaded tells the
 * verification listener the ad is not yet verified. onAdDisplayed starts a dynamic poller that
 * looks for a WebView in the shown activity and hands any it finds to webViewTracker.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class VungleInterstitialAd extends BaseAdAdapter {

    /**
     * Interstitial config that holds the dynamic poller settings. It is refreshed by reloadConfig.
     */
    public VungleInterstitialConfig poller;

    public VungleInterstitialAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new FeatureManager(new FeaturesParams(
                adNetworkParams.getFeatures(),
                adNetworkParams.getAdData(),
                AdSdk.VUNGLE,
                AppUtils.toSingletonList("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getAdInfo().getMediationType(),
                adNetworkParams.getAdInfo().getAdUnitId(),
                null
        )), false);

        loadPoller();
        initialize(adNetworkParams.getAdListener(), adNetworkParams.getAdInfo(), null, null);
    }

    @Override
    public void createDataCollector(Object ad, AdRedirectHandler redirectHandler) {
        dataCollector = new VungleDataCollector(ad, getWeakAd(), redirectHandler, AdFormat.INTERSTITIAL, (VungleAdHandler) getAdNetworkParams().getAdHandler(), getEventDispatcher());
    }

    @Override
    public void onAdDisplayed(@Nullable Activity activity) {
        super.onAdDisplayed(activity);
        if (activity == null) return;
        // Polling errors are logged, so they cannot break the display callback after the
        // superclass has run.
        try {
            startPolling(activity);
        } catch (Exception e) {
            Logger3.logException(e);
        }
    }

    /**
     * Initial delay, timeout and delay growth factor come from the config. The two strings are the
     * poller's preference key and tag. The supplier searches the activity for a WebView, and
     * onWebViewReady receives the result.
     */
    public final void startPolling(Activity activity) {
        RefDynamicPollerConfigAdNetworksDetails pollerConfig = poller.getDynamicPollerConfig();
        DynamicPoller.Companion.create5(
                new DynamicPollerParams(
                        pollerConfig.getInitialDelayMS(),
                        pollerConfig.getTimeoutMS(),
                        pollerConfig.getDelayMultiplayer(),
                        getAdNetworkParams().getAdData(),
                        "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                        "VungleInterstitialMraidAdNetwork"
                ),
                () -> StringUtils.findWebViewInActivity(activity),
                this::onWebViewReady
        );
    }

    /**
     * Returns Unit.INSTANCE because the callback is typed as a Kotlin function returning Unit.
     */
    private Unit onWebViewReady(WebView webView) {
        webViewTracker.onWebViewFound(webView);
        return Unit.INSTANCE;
    }


    @Override
    public void reloadConfig() {
        loadPoller();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Constant status, consistent with onAdLoaded reporting the AD_VALIDATED_ON_DISPLAY
        // reason.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        super.onAdLoaded(o);
        // Runs only when a verification listener is set, and only after the superclass has handled
        // the load. It reports the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, along
        // with the unit id, mediation info and extra data.
        if (getAdNetworkParams().getVerificationListener() != null) {
            getAdNetworkParams().getVerificationListener().onAdNotVerified(
                    getAdNetworkParams().getAdInfo().getMediationSdk(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getAdInfo().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getMediationInfo(),
                    getAdNetworkParams().getExtraData()
            );
        }
    }

    public final void loadPoller() {
        poller = (VungleInterstitialConfig) ConfigManager2.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }
}
