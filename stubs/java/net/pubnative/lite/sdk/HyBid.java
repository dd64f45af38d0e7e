// Stand-in for the HyBid (Verve) SDK (not served): no ad server; keeps the settings the app makes.
package net.pubnative.lite.sdk;

import android.app.Application;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

public class HyBid {
    private static String appToken;
    private static boolean locationUpdates = true;
    private static AudioState audioState = AudioState.DEFAULT;
    private static final UserDataManager userDataManager = new UserDataManager();
    public static void initialize(String token, Application application) { appToken = token; }
    public static boolean isInitialized() { return appToken != null; }
    public static void setLocationUpdatesEnabled(boolean enabled) { locationUpdates = enabled; }
    public static void setVideoAudioStatus(AudioState state) { audioState = state; }
    public static AudioState getVideoAudioStatus() { return audioState; }
    public static UserDataManager getUserDataManager() { return userDataManager; }
}
