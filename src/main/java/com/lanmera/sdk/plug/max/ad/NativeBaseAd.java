/*
 * Loads one AppLovin MAX native ad into a view built from the max_ad_native_big layout and places
 * that view in a banner container when shown. doLoad stores the loaded view and ad in fields,
 * doShow adds the stored view to a new container from BannerAd, and doHide empties and detaches
 * that container. Each step first calls the MaxAdInst version. Load, show, click, hide and revenue
 * results go back through MaxAdInst's onLoad, onShow, onAdClick, onHide and onAdRevenue.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lanmera.sdk.sdk.XASdk;

/**
 * Native ad shown in a banner container (bottom, or top for showPos 0). Shared by NativeBannerAd,
 * NativeBigAd, NativeTempBigAd and NativeDIYBig. Each load makes a new view.
 */
public class NativeBaseAd extends MaxAdInst {
    /**
     * Set by each successful load; doShow adds this view to the container.
     */
    private MaxNativeAdView nativeAdView;
    /**
     * The ad of the latest load, used to build the show event.
     */
    private MaxAd nativeAd;
    /**
     * The container doShow made; null after doHide, so each show makes a fresh one.
     */
    private ViewGroup root;

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        Activity activity = XASdk.Inst().getActivity();
        View adView = LayoutInflater.from(activity).inflate(R.layout.max_ad_native_big, null);
        // Binds the native ad's title, body, icon, media and call-to-action button to the views of
        // the inflated layout by their ids.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(adView)
                .setTitleTextViewId(R.id.xa_inters_title)
                .setBodyTextViewId(R.id.xa_inters_desc)
                .setIconImageViewId(R.id.xa_inters_icon_img)
                .setMediaContentViewGroupId(R.id.xa_media_content)
                .setCallToActionButtonId(R.id.xa_inters_click_btn)
                .build();
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(id, activity);
        // Paid-revenue callbacks are passed on to MaxAdInst's onAdRevenue.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView view, MaxAd ad) {
                // Kept for doShow, which adds this view and reports this ad.
                nativeAdView = view;
                nativeAd = ad;
                onLoad(true, genMaxEvent(ad));
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                onLoad(false, genErrorEvent(error.getMessage()));
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                onAdClick(genMaxEvent(ad));
            }
        });
        nativeAdLoader.loadAd(new MaxNativeAdView(binder, activity));
    }

    @Override
    protected void doShow() {
        super.doShow();
        // showPos chooses where the banner container is placed.
        root = BannerAd.generateBannerViewContainer(XASdk.Inst().getActivity(), showPos);
        root.addView(nativeAdView);
        onShow(true, genMaxEvent(nativeAd));
    }

    @Override
    protected void doHide() {
        super.doHide();
        // A show asked for before the load has no container yet.
        if (root != null) {
            // The ad view is taken out of the container before the container leaves its parent, so
            // a later show can add the same view to a new container without it still having a
            // parent.
            root.removeAllViews();
            ((ViewGroup) root.getParent()).removeView(root);
            root = null;
        }
        onHide();
    }
}
