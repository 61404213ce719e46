/*
 * Wraps an interstitial ad with gates on showing: a load check, a shared cooldown deadline and a
 * remote enable flag in isReady, plus a new-user trigger count in showAd that is persisted in
 * preferences. Closing an ad starts a cooldown and reloads, and failed loads retry with
 * exponential backoff. Load time and play, success, failure and remote-control events go to
 * analytics, tagged with the scene from the last showAd.
 */
package com.sdk.maxsdk;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.sdk.MySdk;
import com.sdk.utils.LogUtil;
import com.sdk.utils.ParamsUtils;
import com.sdk.utils.SPUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import mml.studio.brainsurvival.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMaxInterstitialAd extends MaxAdBase<MaxInterstitialAd> implements MaxAdListener {
    static String TAG = "MyMaxInterstitialAd:";
    /**
     * Epoch milliseconds before which isReady refuses to show; static so the rewarded ad can push
     * it later too.
     */
    static long nextShowTime = -1;
    /**
     * Set by loadAd and cleared by the first onAdLoaded that reports it, so only loads started
     * through loadAd are timed.
     */
    static long loadStartTime = -1;
    static int triggerShowTimes = 0;

    @Override
    public void createAd() {
        this.instanceAd = new MaxInterstitialAd(this.context.getString(R.string.INTERSTITIAL_AD), (Activity)this.context);
        this.instanceAd.setListener(this);
        this.loadAd();

        triggerShowTimes = (int)SPUtils.get( this.context, "inters_trigger_show_times",0);

    }
    /**
     * Keeps the later of the current deadline and now plus the given seconds; for example, a 30 s
     * request made while a 60 s cooldown has 50 s left leaves the 50 s deadline in place.
     */
    public static void  setNextShowTime(int second)
    {
        nextShowTime = Math.max(new Date().getTime()+( second*1000),nextShowTime);
    }
    public void loadAd()
    {
        this.instanceAd.loadAd();
        loadStartTime = new Date().getTime();
    }
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        this.retryAttempt = 0;

        if(loadStartTime != -1){
            JSONObject extraObj = maxSdk.getJsonByAd(maxAd);
            try {
                // Elapsed time in seconds; a load finishing 2500 ms after loadAd gives 2.5.
                extraObj.put("load_time",(new Date().getTime() - loadStartTime)/1000.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadStartTime = -1;
            MySdk.reportAnalytics(MaxSdk.AdEvent.INTERS_AD_LOAD_TIME.value, extraObj);
        }

    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        JSONObject extraObj = this.getSceneJsonObject();
        MySdk.reportAdAnalytics(MaxSdk.AdEvent.INTERS_AD_PLAY.value, extraObj, MaxSdk.AdEvent.INTERS_AD.value);

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        MyMaxInterstitialAd.setNextShowTime((int)ParamsUtils.getParamValue(ParamsUtils.TIME_INTERSSHOW_AFTER_INTERS));

        this.loadAd();
        JSONObject extraObj = this.getSceneJsonObject();

        MySdk.reportAdAnalytics(MaxSdk.AdEvent.INTERS_AD_SUCCESS.value, extraObj, MaxSdk.AdEvent.INTERS_AD.value);

    }

    @Override
    public void onAdClicked(MaxAd maxAd) {

    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        this.retryAttempt++;
        // Exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, this.retryAttempt ) ) );

        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                MyMaxInterstitialAd.this.instanceAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        this.instanceAd.loadAd();
    }

    @Override
    public void showAd(String scene) {
        super.showAd(scene);
        if(this.instanceAd.isReady()) {
            int showLimitNum = (int)ParamsUtils.getParamValue(ParamsUtils.NUM_INTERSSHOW_NEWUSER);
            // Post-increment: with a limit of 2 the first two ready calls (curNum 0 and 1) are
            // skipped and the third shows. The count is saved only when an ad is shown, and
            // createAd reloads it.
            int curNum = triggerShowTimes ++;
            if(curNum<showLimitNum) {
                LogUtil.log_D(TAG + "curNum : "+triggerShowTimes + " num_intersshow_newuser: "+showLimitNum);
                return;
            }
            this.instanceAd.showAd();
            SPUtils.put( this.context, "inters_trigger_show_times",triggerShowTimes);
        }
    }

    @Override
    public void hideAd() {
        // Destroying and recreating also starts a fresh load and rereads the saved trigger count.
        this.instanceAd.destroy();
        this.createAd();
    }

    @Override
    public boolean isReady() {
        // Checks run in order and each rejection sends its own analytics event, so calling isReady
        // has side effects.
        if( !this.instanceAd.isReady() ) {

            JSONObject extraObj = this.getSceneJsonObject();

            //打数据
            MySdk.reportAdAnalytics(MaxSdk.AdEvent.INTERS_AD_LOAD_FAILED.value, extraObj, MaxSdk.AdEvent.INTERS_AD.value);
            return false;}

        if(new Date().getTime()<nextShowTime) {
            LogUtil.log_D(TAG + "time limit");

            JSONObject extraObj = this.getSceneJsonObject();

            //打数据
            MySdk.reportAdAnalytics(MaxSdk.AdEvent.INTERS_AD_REMOTE_CTRL.value, extraObj, MaxSdk.AdEvent.INTERS_AD.value);
            return false;
        }

        if((boolean)ParamsUtils.getParamValue(ParamsUtils.ISSHOW_INTERS) == false) {
            JSONObject extraObj = this.getSceneJsonObject();
            //打数据
            MySdk.reportAdAnalytics(MaxSdk.AdEvent.INTERS_AD_REMOTE_CTRL.value, extraObj, MaxSdk.AdEvent.INTERS_AD.value);
            LogUtil.log_D(TAG + "no show limit");
            return false;
        }
        return this.instanceAd.isReady();
    }
}
