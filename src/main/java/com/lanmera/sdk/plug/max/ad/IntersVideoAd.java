/*
 * Wraps an AppLovin MAX interstitial in the MaxAdInst lifecycle. Each load creates a fresh
 * interstitial for the given ad unit. Its load, display, hide, click and failure callbacks map to
 * the inherited onLoad, onShow, onHide and onAdClick, and paid revenue goes to onAdRevenue.
 * Showing plays the most recently created interstitial, and hiding only reports onHide to the base
 * class.
 */
package com.lanmera.sdk.plug.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lanmera.sdk.sdk.XASdk;

public class IntersVideoAd extends MaxAdInst {

    private MaxInterstitialAd ad;

    @Override
    protected void doInit(){
        super.doInit();
    }
    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        Log.d("XASDK-ctl", "IntersVideoAd load id : "+id);
        // ad stays null until the first doLoad, and each later load destroys and replaces it.
        if (ad != null) ad.destroy();
        ad = new MaxInterstitialAd( id, XASdk.Inst().getActivity() );
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                onLoad(true, genMaxEvent(maxAd));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                onShow(true, genMaxEvent(maxAd));
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
               // A user dismissal reaches the base class through the same onHide call that doHide
               // makes.
               onHide();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                onAdClick( genMaxEvent(maxAd));
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                onLoad(false, genErrorEvent(maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                onShow(false,genMaxErrorEvent(  maxAd, maxError.getMessage()));
            }
        });
        ad.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
            }
        });
        ad.loadAd();
    }
    @Override
    protected void doShow() {
        super.doShow();
        // Depends on doLoad having created the interstitial. The listener's onAdDisplayed or
        // onAdDisplayFailed then reports the outcome through onShow.
        ad.showAd();
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
    }

    @Override
    protected void doTick() {
        super.doTick();
    }
}
