// Stand-in for Google Mobile Ads' RewardedAd. load answers on the main looper (see AdRequest.send).
// An ad shows once: show reports showed and impression on the main looper; a show while the ad is on
// screen starts no second display and reports nothing, but its listener becomes the one the reward goes
// to. The reward is earned after onAdShowedFullScreenContent has returned, then the ad is dismissed
// (its screen closes at once); a show after dismissal fails as a reused ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final int ERROR_CODE_AD_REUSED = 1;

    private FullScreenContentCallback callback;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;
    private boolean onScreen;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        request.send(context, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (onScreen) {
            this.rewardListener = rewardListener;
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(
                        new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", AdError.DOMAIN));
            });
            return;
        }
        shown = true;
        onScreen = true;
        this.rewardListener = rewardListener;
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            main.post(() -> {
                this.rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
                onScreen = false;
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
        });
    }
}
