/*
 * Shows an AppLovin MAX app-open ad at launch and when the process returns to the foreground, once
 * the app has been opened often enough. The constructor counts launches in persistent storage.
 * When the control's threshold is non-zero and has been reached, it registers for process
 * lifecycle events and starts loading the ad unit configured under MAX_AD_SPLASH_POS_ID. A load
 * that finishes within five seconds of construction is shown at once. Otherwise the next process
 * start shows a ready ad or begins another load.
 */
package com.lanmera.sdk.plug.max.ad;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, MaxAdListener {

    private MaxAppOpenAd appOpenAd;
    private Context context;
    private String TAG = "XaSdk-AppOpenManager";

    private long intoAppTime = 0;
    private int maxDelayTime = 5000;

    public AppOpenManager(Context context){
        // The counter is incremented and saved before the threshold check, so the first launch
        // counts as 1. Example: with a threshold of 3, launches 1 and 2 load nothing and launch 3
        // onward load the ad. A threshold of 0 disables the ad entirely.
        long appOpenNum = StoreUtils.getLong(XASdk.Inst().getContext(), "app_open_num", 0);
        appOpenNum ++;
        StoreUtils.putlong(XASdk.Inst().getContext(), "app_open_num", appOpenNum);
        long howTimesShow = XASdkAD.Inst().getControl().getSplashAdHowTimesShow();

        Log.d(TAG, "app_open_num:"+appOpenNum+" HowTimesShow:"+howTimesShow);
        intoAppTime = new Date().getTime();

        if(howTimesShow != 0 && howTimesShow <= appOpenNum){
            String id;
            XAParams params = XASdk.Inst().getMetaParams();
            if(params.contains("MAX_AD_SPLASH_POS_ID")) {
                id = params.getString("MAX_AD_SPLASH_POS_ID");
            } else {
                id = "";
            }
            // Without an ad unit id nothing is registered or loaded, so appOpenAd stays null and
            // showAdIfReady returns early.
            if(id.equals("")){
                Log.e(TAG, "maxSplashId is null");
                return;
            }
            ProcessLifecycleOwner.get()
                    .getLifecycle()
                    .addObserver(this);

            this.context = context;
            appOpenAd = new MaxAppOpenAd(id, context);
            appOpenAd.setListener(this);
            appOpenAd.loadAd();
        }
    }

    private void showAdIfReady() {
        Log.d(TAG, "showAdIfReady: ");
        if(appOpenAd ==null){
           return;
        }
        // Showing is skipped until the AppLovin SDK reports it is initialized. No retry is
        // scheduled here; a later start or load tries again.
        if(!AppLovinSdk.getInstance(context).isInitialized()){
            return;
        }

        if( appOpenAd.isReady() ) {
            appOpenAd.showAd("app_open");
        } else {
            // This reload's onAdLoaded applies the same delay check, so once the five-second
            // window has passed it does not show immediately and waits for the next ON_START.
            appOpenAd.loadAd();
        }
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfReady();
    }

    /**
     * MaxAdListener methods
     */

    @Override
    public void onAdLoaded(MaxAd ad) {
        long nowTime = new Date().getTime();
        // Measured from construction, which is never reset. Example: construction at t=0 and a
        // load at 3200 ms shows at once; a load at 6000 ms exceeds 5000 and is left for the next
        // ON_START.
        long delayTime = nowTime - intoAppTime;
        Log.d(TAG, "onAdLoaded."+delayTime);

        if(delayTime <= maxDelayTime) {
            showAdIfReady();
        }else{
            Log.e(TAG, "over than maxDelayTime:"+maxDelayTime);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed: "+maxError.getCode()+" msg:"+maxError.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }
}
