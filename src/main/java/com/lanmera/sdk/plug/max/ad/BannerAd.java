/*
 * Loads and displays an AppLovin MAX adaptive banner inside a vertical container attached to the
 * activity's content view, reporting results through the inherited MaxAdInst callbacks. Each load
 * destroys the previous view and creates a new one. Callbacks from a replaced view are dropped by
 * comparing it with curAdView. Showing rebuilds the container at the top or bottom of the screen.
 * Hiding stops auto-refresh and collapses the container. The constructor sets the inherited
 * reloadByShowSpace to 5000 ms.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class BannerAd extends MaxAdInst {

    private MaxAdView curAdView;
    private Activity activity;
    private ViewGroup root;

    public BannerAd(){
        this.reloadByShowSpace = 1000 * 5;
    }

    @Override
    protected void doInit(){
        super.doInit();
        // The activity is captured once here and used for sizing and container placement, while
        // doLoad builds each view with the activity current at load time.
        activity = XASdk.Inst().getActivity();
    }

    private void onMaxLoad(boolean isSuc, XASdkADEvent event){
        this.onLoad(isSuc, event);
    }
    private void onMaxShow(boolean isSuc, XASdkADEvent event){
        // Display results are forwarded only while the base state is LOADED and before a
        // successful show has been recorded, so later display callbacks after the first success
        // are dropped.
        if(loadState!= AdInst.LoadState.LOADED ) return;
        if(sucShow){
            return;
        }
        this.onShow( isSuc, event);
    }

    @Override
    protected void doLoad(String id){
        super.doLoad(id);
        // Destroying the old view before replacing curAdView stops it from loading or refreshing
        // further; any late callbacks it sends are filtered by the identity checks below.
        if(curAdView != null){
            curAdView.destroy();
        }
        final MaxAdView adView = new MaxAdView( id, XASdk.Inst().getActivity() );
        curAdView = adView;

        // Height comes from the adaptive banner size for the activity, converted from dp to
        // pixels, while the width fills the parent.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        final int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Identity check: a callback from a view that a later doLoad has replaced is
                // discarded, so stale results never change the current load state.
                if(curAdView!= adView) return;
                onMaxLoad(true, genMaxEvent(maxAd));
                String cNet = maxAd.getNetworkPlacement();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if(curAdView!= adView) return;
                onMaxShow(true, genMaxEvent(maxAd));
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                logD("onAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if(curAdView!= adView) return;
                onAdClick( genMaxEvent(maxAd));
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                if(curAdView!= adView) return;
                onMaxLoad(false, genErrorEvent(maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                onMaxShow(false,genMaxErrorEvent(  maxAd, maxError.getMessage()));
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }
        });
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
            }
        });
        adView.loadAd();
    }
    @Override
    protected void doShow() {
        super.doShow();
        // Empties the previous container and removes it from the content view. A fresh container is
        // added on every show.
        if(root != null){
            root.removeAllViews();
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // The container is rebuilt with showPos on every show, so a position change takes effect
        // at the next show. If no view has been loaded yet, an empty container is still added.
        root = generateBannerViewContainer(activity, showPos );
        if(curAdView != null){
            root.addView(curAdView);
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        // Auto-refresh stops before the container collapses. The view stays in the old container
        // until the next show removes it and attaches it to a new one.
        curAdView.stopAutoRefresh();
        if(root != null){
            root.setVisibility(View.GONE);
        }
        onHide();
    }

    @Override
    protected void doTick() {
        super.doTick();
    }

    public static ViewGroup generateBannerViewContainer(Activity activity, int position) {
        ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout bannerLay = new LinearLayout(activity);
        bannerLay.setOrientation(LinearLayout.VERTICAL);
        bannerLay.setGravity(Gravity.FILL_HORIZONTAL);
        // In landscape the container takes half the screen width, and in portrait it matches the
        // parent. Example: a landscape display 2400 pixels wide gives a 1200-pixel container. The
        // casts below rely on the content view converting these params to FrameLayout params.
        rootView.addView(bannerLay, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT): new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Position 0 pins the container to the top; any other value, including a negative one,
        // pins it to the bottom.
        if(position == 0){
            ((FrameLayout.LayoutParams)bannerLay.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }else {
            ((FrameLayout.LayoutParams)bannerLay.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        bannerLay.requestLayout();
        return bannerLay;
    }

}
