/*
 * A native interstitial whose layout and close button come from the remote config key
 * ad_native_inters_style: four semicolon-separated integers for close delay in seconds, button
 * size, button side and layout size. doInit requests remote config and fills closeStyle in the
 * callback. doLoad picks the normal or half-screen layout, sets up the chosen close button and
 * binds the view. doShow lays the filled view over the activity and starts a one-second countdown
 * that reveals the close button at zero; doHide detaches the root. A load that starts before the
 * callback has run uses CloseStyle's zero defaults.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONObject;

public class NativeIntersStyleAd extends MaxAdInst {
    private static final String TAG = "XASdk-MAX-IntersStyle";

    private LinearLayout root;
    private MaxAd nativeAd;
    private Activity activity;
    private View controlBtn;
    /**
     * Seconds left on the running countdown; reset from closeStyle.delayTime on every show and
     * lowered once per tick by showDelayTime.
     */
    private int delayTime;
    private TextView delayView;
    /**
     * The raw config string, replaced by "3;1;1;1" when the value is missing or empty.
     */
    public String inters_style;
    private String[] styleList;
    private CloseStyle closeStyle;

    @Override
    protected void doInit() {
        Log.e(TAG, "doInit: " );
        super.doInit();
        activity = XASdk.Inst().getActivity();
        closeStyle = new CloseStyle();

        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig(){
            @Override
            public void callback(JSONObject o){
                Log.e(TAG, "callback: ");
                inters_style = XASdk.Inst().getRemoteConfig("ad_native_inters_style");
                if(inters_style == null || inters_style.isEmpty()){
                    // Read with CloseStyle's field meanings, the default gives a 3-second delay, a
                    // large button on the right and the half-screen layout.
                    inters_style = "3;1;1;1";
                }

                styleList = inters_style.split(";");
                // Any other field count only logs, leaving closeStyle at its earlier values; a
                // non-numeric field makes parseInt throw inside the callback.
                if(styleList.length != 4){
                    Log.e(TAG, "ad_native_inters_style format is invalid" );
                }else {
                    closeStyle.delayTime = Integer.parseInt(styleList[0]);
                    closeStyle.size = Integer.parseInt(styleList[1]);
                    closeStyle.position = Integer.parseInt(styleList[2]);
                    closeStyle.adSize = Integer.parseInt(styleList[3]);
                    Log.e(TAG, "get the config: " + closeStyle.toString() );
                }
            }
        });
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
    }

    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
            mNativeAdView = nativeAdView;
            nativeAd = ad;
            onLoad(true, genMaxEvent(ad));
        }

        @Override
        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.d("XaSdk-@@@@@", "getMediatedNetworkErrorMessage: " + error.getMediatedNetworkErrorMessage());
            Log.d("XaSdk-@@@@@", "getWaterfall: " + error.getWaterfall());
            onLoad(false, genErrorEvent(error.getMessage()));
        }

        @Override
        public void onNativeAdClicked(final MaxAd ad) {
            onAdClick(genMaxEvent(ad));
        }
    }

    /**
     * Fields start at 0 (no delay, small button, left side, normal layout) until the config
     * callback replaces them.
     */
    class CloseStyle{
        int delayTime;
        int size;//大小 0->小 1->大
        int position;//位置 0->左 1->右
        int adSize;//广告布局 0->普通 1->半屏

        @Override
        public String toString() {
            return "CloseStyle{" +
                    "delayTime=" + delayTime +
                    ", size=" + size +
                    ", position=" + position +
                    ", adSize=" + adSize +
                    '}';
        }
    }

    /**
     * Set by the listener on a successful load and attached to root in doShow.
     */
    private MaxNativeAdView mNativeAdView;

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        // A new loader is created on every load; its revenue callbacks go to onAdRevenue, and its
        // load results go to NativeAdListener.
        Log.d("XASDK-ctl", "NativeIntersAd load id : " + id);
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader( id, XASdk.Inst().getActivity() );
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
            }
        });
        nativeAdLoader.setNativeAdListener(new NativeAdListener());
        nativeAdLoader.loadAd(createNativeAdView());
    }
    private View adView;
    private MaxNativeAdView createNativeAdView()
    {
        LayoutInflater inflater = LayoutInflater.from(XASdk.Inst().getActivity());
        // Any non-zero adSize selects the half-screen layout, so the value 2 behaves like 1.
        if(closeStyle.adSize == 0){
            adView = inflater.inflate( R.layout.max_ad_native_inter_style, null );
        }else{
            adView = inflater.inflate( R.layout.max_ad_native_inter_half_style, null );
        }
        // Runs right after inflation, because it needs only adView and the current closeStyle; the
        // chosen button stays hidden until the countdown ends.
        setNativeClose();//设置关闭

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
        onShow(true, genMaxEvent(nativeAd));
        // The countdown restarts on every show. With delay 3, the ticks at 1s, 2s and 3s display
        // 2s, 1s and 0s, and the tick at 4s hides the label and reveals the button. With delay 0,
        // the first tick reveals it.
        delayTime = closeStyle.delayTime;
        showDelayTime();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // root is attached first and then emptied, so the view from an earlier show is not kept;
        // clickable so touches on empty parts stop at root.
        XASdk.Inst().getActivity().addContentView(root, layoutParams);
        root.removeAllViews();
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setClickable(true);
        root.addView(mNativeAdView, layoutParams);
    }
    /*
     * 显示关闭按钮或者服务器传递来的关闭延迟时间
     */
    private void setNativeClose() {
        // Both buttons start hidden. Position 0 picks the left one and any other value the right
        // one. Size 0 forces the chosen button to 50dp square; other sizes keep the layout's own
        // dimensions.
        View closeBtnLeft = adView.findViewById(R.id.xa_inters_close_left);
        View closeBtnRight = adView.findViewById(R.id.xa_inters_close_right);
        closeBtnLeft.setVisibility(View.GONE);
        closeBtnRight.setVisibility(View.GONE);

        if(closeStyle.position == 0){
            controlBtn = closeBtnLeft;
        }else{
            controlBtn = closeBtnRight;
        }

        if(closeStyle.size == 0){//小
            ViewGroup.LayoutParams clickLayout = controlBtn.getLayoutParams();
            clickLayout.width = this.dp2px(XASdk.Inst().getActivity(),50);
            clickLayout.height = this.dp2px(XASdk.Inst().getActivity(),50);
            controlBtn.setLayoutParams(clickLayout);
        }

        // Only the chosen button gets a listener, so the other stays hidden and inactive.
        controlBtn.setOnClickListener((v)->{
            hideBySdk();
        });

        delayView = adView.findViewById(R.id.delay_time);

        // The label starts at the configured delay, for example "3s", before doShow's countdown
        // begins updating it.
        delayView.setText(closeStyle.delayTime + "s");
    }

    private void showDelayTime() {
        // The no-argument Handler uses the calling thread's looper, so every tick runs on the
        // thread that called doShow; each tick schedules the next one until the count reaches
        // zero.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (delayTime > 0) { // 减少倒计时时间
                    --delayTime;
                    if (delayView != null) {
                        delayView.setText(delayTime + "s");
                    }
                    showDelayTime();
                } else {
                    delayView.setVisibility(View.GONE);
                    controlBtn.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    @Override
    protected void doHide() {
        super.doHide();
        // onHide reports the close before root leaves its parent; root stays built for the next
        // show.
        onHide();
        ((ViewGroup)root.getParent()).removeView(root);
    }

    //将dp转化为px
    private int dp2px(Context activity,float dpValue) {
        // Rounds to the nearest pixel: 50dp at density 3 gives 150.5, truncated to 150px.
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale+0.5f);
    }
}
