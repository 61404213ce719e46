/*
 * Shows a MAX native ad as a full-screen interstitial. doLoad inflates a layout, binds it into a
 * MaxNativeAdView and starts loading. The listener stores the filled view and the MaxAd for
 * doShow. doShow sets up the close button and streamer image from the ad's network name, then lays
 * a reusable vertical root over the activity content; doHide detaches that root. Each show also
 * raises a persisted counter, and once MaxAdCtrl's count rule is met, the id list is reloaded from
 * app metadata. doLoad must succeed before doShow, which reads nativeAd, mNativeAdView and adView.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.StoreUtils;

public class NativeIntersAd extends MaxAdInst {
    /**
     * Created once in doInit and reused: added to the activity content on every show and removed
     * on every hide.
     */
    private LinearLayout root;
    private MaxAd nativeAd;

    @Override
    protected void doInit() {
        super.doInit();
        Activity activity = XASdk.Inst().getActivity();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
    }

    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
            // Kept for doShow; a later load overwrites both the view and the ad.
            mNativeAdView = nativeAdView;
            nativeAd = ad;
            onLoad(true, genMaxEvent(ad));
        }

        @Override
        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.d("XaSdk-@@@@@", "getMediatedNetworkErrorMessage: " + error.getMediatedNetworkErrorMessage());
            Log.d("XaSdk-@@@@@", "getWaterfall: " + error.getWaterfall());
            // No MaxAd exists on failure, so the event holds only the error message, which
            // MaxAdInst.onLoad checks for the connection-failure prefix.
            onLoad(false, genErrorEvent(error.getMessage()));
        }

        @Override
        public void onNativeAdClicked(final MaxAd ad) {
            onAdClick(genMaxEvent(ad));
        }
    }

    private MaxNativeAdView mNativeAdView;

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        // A new loader is created on every load and bound to the current activity; its revenue
        // callbacks go to onAdRevenue.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader( id, XASdk.Inst().getActivity() );
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
            }
        });
        nativeAdLoader.setNativeAdListener(new NativeAdListener());
        // The empty bound view is given to the loader, which fills it and returns it in
        // onNativeAdLoaded.
        nativeAdLoader.loadAd(createNativeAdView());
    }
    private View adView;
    /**
     * Inflates without a parent and keeps the result in adView, so setNativeClose and setNativeBtn
     * can later find the close and streamer views. The binder maps the layout's title, body, icon,
     * media and call-to-action ids onto the ad's fields.
     */
    private MaxNativeAdView createNativeAdView()
    {
        // Create the ad view
        adView =  LayoutInflater.from( XASdk.Inst().getActivity()).inflate( R.layout.max_ad_native_inter_backups, null );

        // Create the view binder
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( adView )
                .setTitleTextViewId( R.id.xa_inters_title )
                .setBodyTextViewId( R.id.xa_inters_desc )
                .setIconImageViewId( R.id.xa_inters_icon_img )
                .setMediaContentViewGroupId(R.id.xa_media_content)
                .setCallToActionButtonId( R.id.xa_inters_click_btn )
                .build();

        MaxNativeAdView maxNativeAdView = new MaxNativeAdView( binder, XASdk.Inst().getActivity() );

        return maxNativeAdView;
    }

    @Override
    protected void doShow() {
        super.doShow();
        // The show is reported before the view is attached, using the MaxAd stored when the load
        // finished.
        onShow(true, genMaxEvent(nativeAd));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Both helpers read nativeAd's network name and search adView, so both depend on a
        // completed load.
        setNativeClose();//设置主动关闭
        setNativeBtn();//设置按钮颜色

        // root is attached first and then emptied, so the view from an earlier show is not kept
        // next to the new one.
        XASdk.Inst().getActivity().addContentView(root, layoutParams);
        root.removeAllViews();
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Clickable, so touches on empty parts of root are consumed by it and do not reach the
        // content underneath.
        root.setClickable(true);
        root.addView(mNativeAdView, layoutParams);
        // The stored key says clicks, but the count rises on every show; with times set to 3, the
        // third show makes it 3 and triggers the reload.
        int nativeClickTimes = StoreUtils.getInt(XASdk.Inst().getContext(), "NATIVE_INTERS_CLICK_TIMES", 0);
        nativeClickTimes ++;
        StoreUtils.putInt(XASdk.Inst().getContext(), "NATIVE_INTERS_CLICK_TIMES", nativeClickTimes);
        //条件为次数，且展示次数达到之后，就去拿新的id
        if (MaxAdCtrl.Inst().nativeIntersCtl.condition == 1 && nativeClickTimes >= MaxAdCtrl.Inst().nativeIntersCtl.times) {
        //重新去拿新的nativeInters id
            XAParams metaDataParams = XASdk.Inst().getMetaParams();
            String nativeIntersids = metaDataParams.contains("MAX_AD_NATIVE_INTERS_ID") ? metaDataParams.getString("MAX_AD_NATIVE_INTERS_ID") : "";
            // A missing or empty entry leaves idList unchanged; otherwise it is split on
            // semicolons, so "a;b" becomes two ids.
            if (nativeIntersids.length() > 0) {
                idList = nativeIntersids.split(";");
            }
        }
        Log.d("XASDK-ctl", "nativeIntersIdList: " + nativeClickTimes);
    }

    /**
     * For the two exact network names checked, the large close button is shown. Any other network
     * gets the small one, widened to 50dp square when the name starts with the checked prefix.
     * Either button closes through hideBySdk.
     */
    private void setNativeClose() {
        //主动点击关闭
        View xa_inters_close = adView.findViewById(R.id.xa_inters_close);
        //小按钮主动点击关闭
        View xa_inters_close_small = adView.findViewById(R.id.xa_inters_close_small);

        if (nativeAd.getNetworkName().equals("Facebook Native") || nativeAd.getNetworkName().equals("Facebook")) {
            xa_inters_close.setOnClickListener((v)->{
                hideBySdk();
            });
            xa_inters_close_small.setVisibility(View.GONE);
            xa_inters_close.setVisibility(View.VISIBLE);
        } else {
            if (nativeAd.getNetworkName().startsWith("Google")) {
                ViewGroup.LayoutParams clickLayout = xa_inters_close_small.getLayoutParams();
                clickLayout.width = this.dp2px(XASdk.Inst().getActivity(),50);
                clickLayout.height = this.dp2px(XASdk.Inst().getActivity(),50);

                xa_inters_close_small.setLayoutParams(clickLayout);
            }
            xa_inters_close_small.setOnClickListener((v)->{
                hideBySdk();
            });
            xa_inters_close.setVisibility(View.GONE);
            xa_inters_close_small.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the same network-name test as setNativeClose: those two names show the green streamer
     * image, and every other network shows the default one.
     */
    private void setNativeBtn() {

        View xa_inters_streamer_img = adView.findViewById(R.id.xa_inters_streamer_img);
        View xa_inters_streamer_img_green = adView.findViewById(R.id.xa_inters_streamer_img_green);
        if (nativeAd.getNetworkName().equals("Facebook Native") || nativeAd.getNetworkName().equals("Facebook")) {
            xa_inters_streamer_img.setVisibility(View.GONE);
            xa_inters_streamer_img_green.setVisibility(View.VISIBLE);
        } else {
            xa_inters_streamer_img.setVisibility(View.VISIBLE);
            xa_inters_streamer_img_green.setVisibility(View.GONE);
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        // onHide reports the close before root leaves its parent; root itself stays built for the
        // next show.
        onHide();
        ((ViewGroup)root.getParent()).removeView(root);
    }

    //将dp转化为px
    private int dp2px(Context activity,float dpValue) {
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5, truncated to 138px.
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale+0.5f);
    }
}
