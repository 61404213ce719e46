// Stand-in for Google Mobile Ads' RewardedAd. load answers on the main looper (see AdRequest.send).
// An ad shows once: show reports showed and impression on the main looper, gives the reward to the
// listener passed to that show, then reports dismissed (the ad's screen closes at once); a second
// show fails as a reused ad.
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
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        request.send(context, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(
                        new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", AdError.DOMAIN));
            });
            return;
        }
        shown = true;
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            main.post(() -> {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
        });
    }
}
