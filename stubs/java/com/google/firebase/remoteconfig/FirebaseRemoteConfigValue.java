// Stand-in for Firebase Remote Config (firebase-config, not served): one value and where it came from.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
    boolean asBoolean();
    long asLong();
    double asDouble();
    int getSource();
}
