// Stand-in for Google Mobile Ads' AdRequest. Its send() is the stand-in's plumbing (not a member of
// the real SDK): the request reaches the ad server only when the device has an active network, and
// the answer comes on the main looper; offline it fails with the SDK's network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public void send(Context context, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        boolean online = net != null && net.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                onLoaded.run();
            } else {
                onFailed.accept(new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network error.", AdError.DOMAIN));
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
