// Stand-in for the Tenjin attribution SDK (TenjinSDK): plain; connect and the app store are
// logged (tag "TenjinSDK") with the api key they were made for.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public class TenjinSDK {
    private static final String TAG = "TenjinSDK";

    public enum AppStoreType {
        googleplay,
    }

    private final String apiKey;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return new TenjinSDK(apiKey);
    }

    public void connect() {
        Log.i(TAG, "connect " + apiKey);
    }

    public void setAppStore(AppStoreType store) {
        Log.i(TAG, "app store " + store + " " + apiKey);
    }
}
