/*
 * Singleton ad controller for Admob, created eagerly and reached through Inst(). init must run
 * first: it keeps the activity used by the IronSource resume and pause calls, fills the placement
 * id lists from the SDK meta parameters, and initializes MobileAds. The MobileAds completion
 * callback logs each adapter and then posts initAd to the UI thread. genAd turns each instance
 * type into its concrete ad class, and preload is suppressed while a "max_ad" plug is present
 * unless loadGoOn is used.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.AdInst;

import java.util.Map;

public class AdmobAdCtrl extends AdCtrl {

    protected static final String TAG = "XASdk-Admob";

    private static final AdmobAdCtrl inst = new AdmobAdCtrl();
    private Activity activity;

    public static AdmobAdCtrl Inst() {
        return inst;
    }

    /**
     * Loads every instance in allAdList and calls the base preload once per instance, going
     * straight to AdCtrl so the "max_ad" check in the override below is skipped.
     */
    public void loadGoOn(){
        for(AdInst ad : allAdList){
            ad.load();
            super.preload();
        }

    }

    @Override
    public void preload() {
        if (!XASdk.Inst().hasPlug("max_ad")){
            super.preload();
        }

    }

    public void init(Activity ac) {
        Log.d(TAG, "admob init: ");
        this.activity = ac;
        parseParams(XASdk.Inst().getMetaParams());
        MobileAds.initialize(ac, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // initAd is posted through runOnUiThread so it runs on the UI thread whichever
                // thread delivers the initialization callback.
                XASdk.Inst().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAd();
                    }
                });
            }
        });
    }

    /**
     * Each key holds semicolon-separated placement ids, e.g. "a;b" becomes {"a","b"}; String.split
     * drops trailing empty parts, so "a;b;" gives the same. A missing key or empty value leaves
     * the matching list as it was.
     */
    public void parseParams(XAParams params) {
        String bannerIds = "";
        if (params.contains("ADMOB_AD_BANNER_POS_ID")) {
            bannerIds = params.getString("ADMOB_AD_BANNER_POS_ID");
        }
        if (bannerIds.length() > 0) {
            bannerIdList = bannerIds.split(";");
        }

        String intersIds = "";
        if (params.contains("ADMOB_AD_INTER_POS_ID")) {
            intersIds = params.getString("ADMOB_AD_INTER_POS_ID");
        }
        if (intersIds.length() > 0) {
            intersVideoIdList = intersIds.split(";");
        }

        String videoIds = "";
        if (params.contains("ADMOB_AD_VIDEO_POS_ID")) {
            videoIds = params.getString("ADMOB_AD_VIDEO_POS_ID");
        }
        if (videoIds.length() > 0) {
            videoIdList = videoIds.split(";");
        }

        String nativeIntersIds = "";
        if (params.contains("ADMOB_AD_NATIVE_INTERS_ID")) {
            nativeIntersIds = params.getString("ADMOB_AD_NATIVE_INTERS_ID");
        }
        if (nativeIntersIds.length() > 0) {
            nativeIntersIdList = nativeIntersIds.split(";");
        }

    }

    /**
     * Uses the activity stored by init, so onActivityCreate must have run before the first resume.
     */
    protected void IronSourceResume() {
        IronSource.onResume(activity);
    }

    protected void IronSourcePause() {
        IronSource.onPause(activity);
    }

    @Override
    protected AdInst genAd(AdInst.InstType type) {
        switch (type) {
            case AdInstVideo:
                return new RewardAd();
            case AdInstBanner:
                return new BannerAd();
            case AdInstIntersVideo:
                return new IntersVideoAd();
            case AdInstNativeInters:
                return new NativeIntersAd();
            // Any other type gets no instance from this controller.
            default:
                return null;
        }
    }

}
