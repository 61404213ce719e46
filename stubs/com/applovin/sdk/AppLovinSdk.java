// Stand-in for AppLovin MAX: AppLovinSdk. Initialising always succeeds; the listener is called on
// the main looper.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.StandIn;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;
    private boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    /**
     * Succeeds next main-looper turn without network; MAX fetches its configuration first.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        StandIn.post(() -> {
            instance.initialized = true;
            listener.onSdkInitialized(instance.configuration);
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
