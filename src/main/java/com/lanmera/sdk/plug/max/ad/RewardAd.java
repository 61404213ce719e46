/*
 * Wraps a MAX rewarded ad. doLoad gets the rewarded ad for the given id and attaches a listener
 * that maps each MAX callback onto the AdInst lifecycle: load, show, display failure, click and
 * hide. It also attaches a revenue listener and then starts loading. doShow calls showAd on that
 * ad. When the user earns a reward, a reward event is built, handed once to the pending result
 * callback, and then passed to onAdResult.
 */
package com.lanmera.sdk.plug.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class RewardAd extends MaxAdInst {
    private static final String TAG = "XASdk-MAXAD";

    private MaxRewardedAd ad;

    @Override
    protected void doInit() {
        super.doInit();
    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        Log.d("XASDK-ctl", "RewardAd load id : " + id);
        // getInstance is called on every load, and both listeners are attached again before each
        // loadAd.
        ad = MaxRewardedAd.getInstance( id, XASdk.Inst().getActivity() );
        ad.setListener(new MaxRewardedAdListener(){
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                Log.d(TAG, "video onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                Log.d(TAG, "video onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                Log.d(TAG, "video onUserRewarded");
                XASdkADEvent event = genMaxEvent(maxAd);
                // Starts from the ad's details and adds the reward flag, amount and label that MAX
                // reports.
                event.isReward = true;
                event.rewardAmount = maxReward.getAmount();
                event.rewardLabel = maxReward.getLabel();
                // result is cleared after use, so a second reward callback cannot reach it again;
                // an exception thrown by it is printed, and onAdResult still runs.
                if(result != null){
                    try{
                        result.onResult(event);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    result = null;
                }
                onAdResult(event);
            }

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
                // A dismissed ad goes through the inherited hide() rather than calling onHide
                // directly.
                hide();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                onAdClick(genMaxEvent(maxAd));
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // No MaxAd exists on load failure, so the event holds only the message, which
                // MaxAdInst.onLoad checks for escalation.
                onLoad(false, genErrorEvent(maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // The event carries the ad's details plus the error message, with success already
                // true from genMaxEvent, while onShow receives false.
                onShow(false, genMaxErrorEvent(maxAd, maxError.getMessage()));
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
        // Needs a prior doLoad, because ad is only assigned there.
        ad.showAd();
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Reports the close to the base lifecycle; MAX closes its own rewarded screen, so no view
        // is removed here.
        onHide();
    }

    @Override
    protected void doTick() {
        super.doTick();
    }
}
