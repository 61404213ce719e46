// Stand-in for AppLovin MAX: what the interstitial, rewarded and app-open stand-ins share (no class
// of the SDK). A loaded ad shows once: on the main looper it reports displayed, pays its revenue,
// gives a rewarded listener its reward, then reports hidden. A destroyed ad reports no load.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        StandIn.load(context, adUnitId, format, ad -> {
            if (destroyed) return;
            loaded = ad;
            listener.onAdLoaded(ad);
        }, error -> {
            if (!destroyed) listener.onAdLoadFailed(adUnitId, error);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        // Nothing goes on screen: unlike MAX, where hidden follows the user closing the ad,
        // displayed, revenue, reward and hidden all fire in one main-looper turn.
        StandIn.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-1, "Ad is not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(ad);
                rewarded.onRewardedVideoCompleted(ad);
                rewarded.onUserRewarded(ad, new MaxReward(1, "reward"));
            }
            listener.onAdHidden(ad);
        });
    }
}
