// Stand-in for Firebase Remote Config (FirebaseRemoteConfigValue): one value, kept as text and
// read as the caller's type; asBoolean/asLong/asDouble throw IllegalArgumentException for text
// that is not of that type.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    long asLong();

    double asDouble();
}
