// Stand-in for Firebase Remote Config (firebase-config, not served): fetch info.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
    FirebaseRemoteConfigSettings getConfigSettings();
}
