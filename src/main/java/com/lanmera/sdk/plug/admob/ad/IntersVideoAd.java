/*
 * Loads and shows an Admob interstitial. doLoad requests an ad for the placement id. On success it
 * keeps the ad, reports the load and attaches a full-screen callback that reports show, show
 * failure, click and dismissal back to the base class. A loaded ad is shown once: dismissal or a
 * failed show clears it, so another doLoad is needed before the next show.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class IntersVideoAd extends AdmobAdInst {

    private InterstitialAd mInterstitialAd;
    /**
     * Shadows the inherited activity field and is set to the same SDK activity in doInit.
     */
    Activity activity;

    @Override
    protected void doInit() {
        super.doInit();
        activity = XASdk.Inst().getActivity();
    }

    @Override
    protected void doLoad(String posId) {
        super.doLoad(posId);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load result arrives asynchronously through this callback; mInterstitialAd stays null
        // until onAdLoaded runs.
        InterstitialAd.load(activity, posId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                onLoad(true, genAdEvent());
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // Clearing the ad here makes doShow report failure until a new load
                        // succeeds.
                        mInterstitialAd = null;
                        onHide();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        mInterstitialAd = null;
                        XASdkADEvent e = genAdEvent();
                        e.message = adError.getMessage();
                        onShow(false, e);
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.");
                        onShow(true, genAdEvent());
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "Ad was clicked.");
                        onAdClick(genAdEvent());
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "load failed : " + loadAdError);
                // A failed load also drops any earlier ad, so doShow cannot show a stale one.
                mInterstitialAd = null;
                XASdkADEvent e = genAdEvent();
                e.message = loadAdError.getMessage();
                onLoad(false, e);
            }
        });
    }

    @Override
    protected void doShow() {
        super.doShow();
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            // With no loaded ad the show is reported as failed with a null event, unlike the
            // callback paths, which pass an event from genAdEvent.
            onShow(false, null);
        }
    }
}
