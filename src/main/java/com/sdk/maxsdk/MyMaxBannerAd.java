/*
 * Creates a bottom-anchored banner view over the Activity's content root, loads it, and keeps it
 * hidden until showAd is called. showAd makes it visible and resumes auto refresh only when the
 * remote banner flag is on, and hideAd hides it and stops refreshing. The load callback only
 * resets the retry counter.
 */
package com.sdk.maxsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.sdk.utils.AppUtils;
import com.sdk.utils.LogUtil;
import com.sdk.utils.ParamsUtils;

import mml.studio.brainsurvival.R;

public class MyMaxBannerAd  extends MaxAdBase<MaxAdView> implements MaxAdViewAdListener {
    static String TAG = "MyMaxBannerAd:";
    @Override
    public void createAd() {
        String adUnitId = this.context.getString(R.string.BANNER_AD);

        // The context must be an Activity here, since the view, the dp conversion and the content
        // lookup all cast it.
        this.instanceAd = new MaxAdView( adUnitId, (Activity)this.context );
        this.instanceAd.setListener( this );

        // Stretch to the width of the screen for banners to be fully functional
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Banner height in dp, taken from resources
        int heightDp = this.context.getResources().getInteger(R.integer.BANNER_HEIGHT);

        int height = AppUtils.dp2px((Activity)this.context, heightDp);

        this.instanceAd.setLayoutParams( new FrameLayout.LayoutParams( width, height, Gravity.BOTTOM ) );
        this.instanceAd.setBackgroundColor( android.graphics.Color.TRANSPARENT);

        ViewGroup layout = ((Activity)this.context).findViewById(android.R.id.content);

        layout.addView(this.instanceAd);
        // Load the ad
        this.instanceAd.loadAd();
        // Hiding right after loading keeps the banner invisible and not refreshing until the first
        // showAd.
        this.hideAd();
    }
    @Override
    public void onAdClicked(MaxAd maxAd) {

    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        this.retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {

    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {

    }

    @Override
    public void showAd(String scene) {
        super.showAd(scene);
        // When the remote flag is false the scene is still recorded by super.showAd, but the view
        // keeps whatever visibility it had.
        if((boolean)ParamsUtils.getParamValue(ParamsUtils.ISSHOW_BANNER) == false) {
            LogUtil.log_D(TAG + "no show limit");
            return;
        }
        this.instanceAd.setVisibility(View.VISIBLE);
        this.instanceAd.startAutoRefresh();

    }

    @Override
    public void hideAd() {

        this.instanceAd.setVisibility(View.GONE);
        this.instanceAd.stopAutoRefresh();

    }

    /**
     * Banner readiness does not depend on load state; callers always get true.
     */
    @Override
    public boolean isReady() {
        return true;
    }
}
