// Stand-in for Firebase Remote Config (firebase-config, not served): a fetch failure.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) { super(message); }
}
