/*
 * Wraps a rewarded ad and reports its outcome to the game through VideoCallBack. showAd resets the
 * callback state, onUserRewarded marks success, and either onAdHidden or onAdDisplayFailed fires
 * the callback, which sends a result at most once per show. Closing the ad also reloads it and
 * pushes back the interstitial cooldown, while load time, play and reward events go to analytics.
 */
package com.sdk.maxsdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.sdk.MySdk;
import com.sdk.utils.ParamsUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import mml.studio.brainsurvival.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMaxRewardedAd extends MaxAdBase<MaxRewardedAd> implements MaxRewardedAdListener {

    /**
     * Shared by all instances; set by loadAd and cleared once onAdLoaded reports the load time in
     * seconds.
     */
    static long loadStartTime = -1;
    private VideoCallBack videoCallBack;
    @Override
    public void createAd() {
        this.instanceAd = MaxRewardedAd.getInstance( this.context.getString(R.string.REWARDED_AD), (Activity)this.context);
        this.instanceAd.setListener(this);
        this.loadAd();
        // hideAd's destroy-and-recreate also replaces this callback object and its flags.
        this.videoCallBack = new VideoCallBack();
    }
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        this.retryAttempt = 0;
        if(loadStartTime != -1){
            JSONObject extraObj = maxSdk.getJsonByAd(maxAd);
            try {
                extraObj.put("load_time",(new Date().getTime() - loadStartTime)/1000.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadStartTime = -1;
            MySdk.reportAnalytics(MaxSdk.AdEvent.REWARD_AD_LOAD_TIME.value, extraObj);
        }


        Log.d("AppLovin", "onAdLoaded: " + maxAd.getAdUnitId());
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        JSONObject extraObj = this.getSceneJsonObject();

        MySdk.reportAdAnalytics(MaxSdk.AdEvent.REWARD_AD_PLAY.value, extraObj, MaxSdk.AdEvent.REWARD_AD.value);

    }

    public void loadAd()
    {
        this.instanceAd.loadAd();
        loadStartTime = new Date().getTime();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

        this.loadAd();
        // Uses the after-reward interval, so an interstitial cannot pass isReady until that many
        // seconds after a rewarded ad closes, unless an existing deadline is later.
        MyMaxInterstitialAd.setNextShowTime((int)ParamsUtils.getParamValue(ParamsUtils.TIME_INTERSSHOW_AFTER_REWARD));
        // Sends 1 if onUserRewarded ran since the last showAd, otherwise 0.
        this.videoCallBack.triggerCallback();

    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        this.retryAttempt++;
        // Exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, this.retryAttempt ) ) );
        Log.d("AppLovin", "onAdLoadFailed: " + s + " " + maxError.getMessage());

        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                MyMaxRewardedAd.this.instanceAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        this.instanceAd.loadAd();
        // A failed display reports 0 to the game, since success is still false from showAd.
        this.videoCallBack.triggerCallback();
    }

    @Override
    public void showAd(String scene) {
        super.showAd(scene);
        if (this.instanceAd.isReady()) {
            // Both flags are reset only when an ad is actually shown, so a call made while nothing
            // is loaded sends nothing to the game.
            this.videoCallBack.isCallBack = false;
            this.videoCallBack.setSuccess(false);
            this.instanceAd.showAd();
        }
    }

    @Override
    public void hideAd() {
        this.instanceAd.destroy();
        this.createAd();
    }

    @Override
    public boolean isReady() {
        return this.instanceAd.isReady();
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

        this.videoCallBack.setSuccess(true);
        JSONObject extraObj = this.getSceneJsonObject();

        MySdk.reportAdAnalytics(MaxSdk.AdEvent.REWARD_AD_SUCCESS.value, extraObj, MaxSdk.AdEvent.REWARD_AD.value);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {

    }
}
