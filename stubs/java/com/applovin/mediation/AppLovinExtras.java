// Stand-in for the AppLovin AdMob adapter (not served): builds its network extras.
package com.applovin.mediation;

import android.os.Bundle;

public class AppLovinExtras {
    public static class Builder {
        private boolean muteAudio;
        public Builder setMuteAudio(boolean mute) { muteAudio = mute; return this; }
        public Bundle build() { Bundle b = new Bundle(); b.putBoolean("mute_audio", muteAudio); return b; }
    }
}
