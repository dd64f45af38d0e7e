/*
 * Builds a rewarded-ad adapter for one ad network. The constructor gives the superclass a
 * FeatureManager that carries a JSON player handler and the network's two reward-video activity
 * class names. It then reads the rewarded config and calls initialize. When the ad is shown,
 * onAdDisplayed dispatches a player-data event and has the script executor run against the
 * activity, using a value from the config's player settings. The data collector gathers ad data,
 * and getAdJson returns that data as a JSONObject.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Y;

import org.json.JSONObject;

public class MintegralRewardedAd extends AdNetworkAdapter2 {

    /**
     * Rewarded config taken from ConfigManager2. It is read by onAdDisplayed and by
     * createDataCollector.
     */
    public MintegralRewardedConfig rewardedAd;

    public MintegralRewardedAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createPlayerAdData(adNetworkParams));
        // The config is fetched before initialize is called.
        loadRewardedAd();
        initialize(adNetworkParams.getAdListener(), adNetworkParams.getAdInfo(), null);
    }

    @Nullable
    @Override
    public Object passThrough(@Nullable Object o, @Nullable String s) {
        // Returns the first argument unchanged and ignores the string.
        return o;
    }

    @Override
    public void onAdDisplayed(@Nullable Activity activity) {
        super.onAdDisplayed(activity);
        // Without an activity the superclass still runs, but no event or script is sent.
        if (activity == null) return;
        getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getScriptExecutor().execute(new ScriptCallRequest(
                getAdNetworkParams().getAdData(),
                AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                activity,
                rewardedAd.getPlayerConfig().getJsonMD().intValue(),
                scriptCallback,
                MintegralRewardedAd.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void createDataCollector(Object ad, AdRedirectHandler redirectHandler) {
        // Hands the loaded config and the shared event dispatcher to the collector that getAdJson
        // later reads.
        dataCollector = new MintegralRewardedDataCollector(ad, getWeakAd(), redirectHandler, rewardedAd, getEventDispatcher());
    }

    @Override
    public void handleAdObject(@Nullable Object o) {
        processAdObject(o);
    }

    public final void loadRewardedAd() {
        rewardedAd = (MintegralRewardedConfig) ConfigManager2.getInstance().getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    public static PlayerHandler createRewardedPlayer(AdNetworkParams adNetworkParams) {
        return new DefaultPlayerHandler(new PlayerParams(
                AdSdk.MINTEGRAL,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.getAdData(),
                AdObjectType.MINTEGRAL_REWARDED_PLAYER,
                Y.a(),
                Y.c(),
                AdObjectType.MINTEGRAL_REWARDED_PLAYER.toString(),
                PlayerConfigOwner.AD,
                null
        ));
    }

    /**
     * Lists both reward-video activity class names and attaches the player handler built by
     * createRewardedPlayer.
     */
    public static FeatureManager createPlayerAdData(AdNetworkParams adNetworkParams) {
        return new FeatureManager(new FeaturesParams(
                adNetworkParams.getFeatures(),
                adNetworkParams.getAdData(),
                AdSdk.MINTEGRAL,
                AppUtils.toStringList(new String[]{
                        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                        "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"
                }),
                AdFormat.REWARDED,
                adNetworkParams.getAdInfo().getMediationType(),
                adNetworkParams.getAdInfo().getAdUnitId(),
                createRewardedPlayer(adNetworkParams)
        ));
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object obj) {
        // The argument is ignored. The result is the collector's data cast to JSONObject, or null
        // when nothing was collected.
        Object data = dataCollector.getCollectedData().getData();
        return data != null ? (JSONObject) data : null;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object o) {
        // Ignores its argument and returns the ad object held in the ad info.
        return getAdNetworkParams().getAdInfo().getAdObject();
    }
}
