// Stand-in for AppLovin MAX: the shared inner workings of the stand-in classes (no class of the
// SDK). A load posts to the main looper and fails with the SDK's network message when the device
// has no active network (ConnectivityManager), else it gives a MaxAd of its format.
package com.applovin.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import java.util.function.Consumer;

public final class StandIn {
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void load(Context context, String adUnitId, MaxAdFormat format,
                            Consumer<MaxAd> loaded, Consumer<MaxError> failed) {
        post(() -> {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                failed.accept(new MaxError(-1, "Failed to connect to ms.applvn.com"));
            } else {
                loaded.accept(new MaxAd(adUnitId, format));
            }
        });
    }
}
