// Stand-in for Google Mobile Ads' AdView: a banner view. loadAd answers through the AdListener on the
// main looper (see AdRequest.send); once the ad is loaded and the view attached to a window it is
// displayed, which the listener hears as opened and impression, once per loaded ad. A destroyed view
// reports nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean displayed;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density + 0.5f));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        displayed = false;
        request.send(getContext(), () -> {
            if (destroyed) return;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
            displayIfReady();
        }, error -> {
            if (adListener != null && !destroyed) adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(this::displayIfReady);
    }

    private void displayIfReady() {
        if (!loaded || displayed || !isAttachedToWindow()) return;
        displayed = true;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }
}
