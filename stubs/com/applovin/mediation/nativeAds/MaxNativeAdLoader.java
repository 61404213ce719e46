// Stand-in for AppLovin MAX: loads a native ad into a MaxNativeAdView (see MaxNativeAdView).
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(MaxNativeAdView view) {
        // Each load fills the given view with the same fixed placeholder assets, not a served
        // creative.
        StandIn.load(context, adUnitId, MaxAdFormat.NATIVE, ad -> {
            view.fill(ad, revenueListener);
            listener.onNativeAdLoaded(view, ad);
        }, error -> listener.onNativeAdLoadFailed(adUnitId, error));
    }
}
