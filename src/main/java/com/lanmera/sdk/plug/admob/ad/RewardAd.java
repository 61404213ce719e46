/*
 * Loads and shows one AdMob rewarded ad, turning the Google callbacks into the inherited onLoad,
 * onShow, onHide and onAdClick reports, each carrying an XASdkADEvent built by genAdEvent. doLoad
 * must complete successfully before doShow does anything, because the loaded ad is kept in
 * rewardedAd and doShow returns early while it is null. A dismissed ad or one that fails to show
 * clears rewardedAd, so each loaded ad is shown at most once and a new doLoad is needed before the
 * next show.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class RewardAd extends AdmobAdInst {
    private static final String TAG = "XASdk-Admob";

    /**
     * Holds the ad from the last successful load; it is null before any load, after a load
     * failure, and after the ad is dismissed or fails to show.
     */
    private RewardedAd rewardedAd = null;

    @Override
    protected void doLoad(String adUnitId) {
        super.doLoad(adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: doLoad returns at once and the outcome arrives later through
        // one of the two callbacks below, using the inherited activity.
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the field here also drops any ad from an earlier load, so a failed
                // reload leaves nothing for doShow to show.
                rewardedAd = null;
                XASdkADEvent event = genAdEvent();
                // The SDK error text travels in the event so that listeners of onLoad(false) can
                // report why the load failed.
                event.message = loadAdError.getMessage();
                onLoad(false, event);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;

                Log.d(TAG, "Ad was loaded.");

                onLoad(true, genAdEvent());
            }
        });

    }

    @Override
    protected void doShow() {
        super.doShow();

        if (rewardedAd == null) {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            return;
        }

        // The callback is attached before show() so that dismissal, click and show-failure events
        // for this ad are all caught.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");

                onAdClick(genAdEvent());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // Clearing the reference on dismissal makes later doShow calls return early until
                // a new load stores a fresh ad.
                rewardedAd = null;
                onHide();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                rewardedAd = null;
                XASdkADEvent event = genAdEvent();
                event.message = adError.getMessage();
                // A failed show is reported here through onShow(false); a successful show is
                // reported only from the reward listener below, once the user earns the reward.
                onShow(false, event);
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
            }
        });


        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    XASdkADEvent event = genAdEvent();
                    // The event is marked as a reward and goes first to the pending result
                    // callback, which is then set to null so it fires at most once. An exception
                    // thrown by that callback is caught so that onShow(true) still runs.
                    event.isReward = true;

                    if (result != null) {
                        try {
                            result.onResult(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result = null;
                    }

                    onShow(true, event);
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }
}
