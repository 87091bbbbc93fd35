package com.google.firebase.remoteconfig;

/** Test code only: plays the config server's part by activating values in the stand-in. */
public final class RemoteValues {

    private RemoteValues() {
    }

    public static void set(String key, String value) {
        FirebaseRemoteConfig.activated.put(key, value);
    }

    public static void clear() {
        FirebaseRemoteConfig.activated.clear();
    }
}
