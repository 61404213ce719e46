/*
 * Shows a standard-size Admob banner inside a container added to the activity's content view. Each
 * doLoad destroys the previous AdView and builds a new one for the given placement id. Its
 * listener maps load, failure, open, click and close to the base class's onLoad, onShow, onAdClick
 * and onHide. doShow puts the current AdView into a freshly built container at the top or bottom
 * according to showPos, and doHide only hides that container until the next show removes it.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class BannerAd extends AdmobAdInst {

    private ViewGroup root;
    AdView adView;
    /**
     * Shadows the inherited activity field; both are set to the SDK's current activity in doInit.
     */
    Activity activity;

    public BannerAd() {
        super();
        // reloadByShowSpace belongs to the base class; this type sets it to 5000.
        reloadByShowSpace = 5000L;
    }

    @Override
    protected void doInit() {
        Log.d(TAG, "banner doInit: ");
        super.doInit();
        this.activity = XASdk.Inst().getActivity();
    }

    @Override
    protected void doLoad(String posId) {
        super.doLoad(posId);

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // A new AdView is built on every load; the one it replaces is destroyed.
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(posId);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // The listener is attached after loadAd has been requested; each callback builds a fresh
        // event through genAdEvent, and a failed load carries the SDK's error message.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
                onLoad(true, genAdEvent());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "onAdFailedToLoad: " + adError);
                XASdkADEvent evnt = genAdEvent();
                evnt.message = adError.getMessage();
                onLoad(false, evnt);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened: ");
                onShow(true,genAdEvent());
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked: ");

                onAdClick(genAdEvent());
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: ");
                onHide();
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "onAdImpression: ");

            }
        });
    }

    /**
     * Empties the previous container and removes it from the content view before a fresh one is
     * created. If no ad has loaded yet, the new container stays empty.
     */
    @Override
    protected void doShow() {
        super.doShow();
        if (root != null) {
            root.removeAllViews();
            ((ViewGroup) root.getParent()).removeView(root);
        }
        root = generateBannerViewContainer(activity, showPos);
        if(adView!=null){
            // The removeAllViews call above detaches the AdView from the old container, which lets
            // it be added here without already having a parent.
            root.addView(adView);
        }
    }

    @Override
    protected void doHide() {
        super.onHide();
        if (root != null) {
            // The container is hidden, not removed; it stays in the content view until the next
            // doShow detaches it.
            root.setVisibility(View.GONE);
        }
        this.onHide();
    }

    /**
     * Adds a vertical LinearLayout to the content FrameLayout and returns it. In landscape it is
     * half the screen width, e.g. 2400 px wide gives 1200 px; in portrait it fills the width.
     * showPos 0 pins it to the top centre and any other value to the bottom centre.
     */
    public static ViewGroup generateBannerViewContainer(Activity ac, int showPos) {

        FrameLayout rootView = ac.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout container = new LinearLayout(ac);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.FILL_HORIZONTAL);

        FrameLayout.LayoutParams params;
        int ori = ac.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            int wid = ac.getResources().getDisplayMetrics().widthPixels;
            params = new FrameLayout.LayoutParams(wid / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        rootView.addView(container, params);
        // The params are read back after addView and changed in place, so the requestLayout below
        // is needed for the new gravity to take effect.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (showPos == 0) {
            containerParams.gravity = Gravity.TOP | Gravity.CENTER;
        } else {
            containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        container.requestLayout();
        return container;
    }


}
