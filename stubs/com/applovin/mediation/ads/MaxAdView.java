// Stand-in for AppLovin MAX: a banner view. A loaded view is a solid placeholder; each time it is
// loaded and attached to a window it reports displayed and pays its revenue (on the main looper).
// It never refreshes on its own, and a destroyed view reports nothing more.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        StandIn.load(getContext(), adUnitId, MaxAdFormat.BANNER, loaded -> {
            if (destroyed) return;
            ad = loaded;
            setBackgroundColor(Color.LTGRAY);
            if (isAttachedToWindow()) displayed();
            listener.onAdLoaded(loaded);
        }, error -> {
            if (!destroyed) listener.onAdLoadFailed(adUnitId, error);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) displayed();
    }

    private void displayed() {
        MaxAd shown = ad;
        StandIn.post(() -> {
            if (destroyed) return;
            listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        });
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }
}
