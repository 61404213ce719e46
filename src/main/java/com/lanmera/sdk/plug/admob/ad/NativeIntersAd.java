/*
 * Shows an Admob native ad as a full-screen interstitial with a delayed close button. doInit
 * creates the NativeAdView root and requests the remote close style, and doLoad keeps the loaded
 * NativeAd for later. When no load is in progress, doShow reports the show, starts a one-second
 * countdown, adds the root to the content view and binds the ad into an inflated layout. That
 * layout's close button appears once the countdown ends. doHide destroys the ad and takes the root
 * out of its parent.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONObject;

public class NativeIntersAd extends AdmobAdInst {

    private NativeAdView adView;
    private NativeAd ad;
    private AdLoader adLoader;
    /**
     * Seconds left in the current countdown, reset from closeStyle.delayTime on each show.
     */
    private int delayTime;
    private TextView delayView;
    private View controlBtn;
    public String inters_style;
    private String[] styleList;
    private CloseStyle closeStyle;
    private NativeAdView root;

    @Override
    protected void doInit() {
        super.doInit();
        // activity is the inherited field set by super.doInit, so that call must come first.
        root = new NativeAdView(activity);
        closeStyle = new CloseStyle();
        // Until the remote config callback runs, closeStyle keeps Java's zero defaults: no
        // countdown, a 50 dp button and the left position.
        getRemoteConfig();

    }

    @Override
    protected void doLoad(String posId) {
        super.doLoad(posId);
        adLoader = new AdLoader.Builder(activity, posId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ads) {
                        ad = ads;
                        onLoad(true, genAdEvent());

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failures report onLoad(false) without the error message that the other
                        // ad types attach.
                        onLoad(false, genAdEvent());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    @Override
    protected void doShow() {
        super.doShow();
        // The show only happens when the loader is idle; otherwise nothing is reported.
        if (!this.adLoader.isLoading()) {
            onShow(true, genAdEvent());
            // delayTime is set before showDelayTime starts, while delayView and controlBtn are set
            // later through displayNativeAd; the first tick runs one second later.
            delayTime = closeStyle.delayTime;
            showDelayTime();
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(root, params);
            root.setClickable(true);
            displayNativeAd(root, ad);

        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        ad.destroy();
        onHide();
        ViewGroup parent = (ViewGroup) root.getParent();
        parent.removeView(root);
        ad.destroy();
    }

    /**
     * Inflates the layout and binds the headline, body, icon and media to the NativeAdView.
     * setNativeAd runs after the asset views are registered. An ad without an icon leaves the icon
     * view empty.
     */
    private void displayNativeAd(ViewGroup root, NativeAd ad) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = (NativeAdView) inflater.inflate(R.layout.admob_ad_native_inter_half_style, null);
        TextView headLineView = adView.findViewById(R.id.xa_inters_title);
        TextView bodyView = adView.findViewById(R.id.xa_inters_desc);
        ImageView iconView = adView.findViewById(R.id.xa_inters_icon_img);
        // This hide() listener is replaced by setNativeClose whenever position is 0, since
        // setOnClickListener keeps only the last listener; with any other position the left button
        // keeps it but stays hidden.
        Button controlView = adView.findViewById(R.id.xa_inters_close_left);
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        headLineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());
        if (ad.getIcon() != null) iconView.setImageDrawable(ad.getIcon().getDrawable());
        adView.setHeadlineView(headLineView);
        adView.setBodyView(bodyView);
        adView.setIconView(iconView);
        MediaView mediaView = adView.findViewById(R.id.xa_media_content);
        adView.setMediaView(mediaView);
        mediaView.setMediaContent(ad.getMediaContent());
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        setNativeClose();
        adView.setNativeAd(ad);
        root.removeAllViews();
        root.addView(adView);

    }

    private void getRemoteConfig() {
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
            @Override
            public void callback(JSONObject object) {
                Log.e(TAG, "callback: ");
                // An unset or empty value falls back to "3;1;1;1": a 3-second delay, size 1 (the
                // layout's own button size), position 1 (right button) and adSize 1.
                inters_style = XASdk.Inst().getRemoteConfig("ad_native_inters_style");
                if (inters_style == null || inters_style.isEmpty()) {
                    inters_style = "3;1;1;1";
                }
                styleList = inters_style.split(";");
                if (styleList.length != 4) {
                    Log.e(TAG, "ad_native_inters_style format is invalid");
                    // With a part count other than four, the earlier closeStyle values are kept.
                    return;
                }
                // Integer.parseInt throws NumberFormatException on a non-numeric part, leaving the
                // fields before it already changed.
                closeStyle.delayTime = Integer.parseInt(styleList[0]);
                closeStyle.size = Integer.parseInt(styleList[1]);
                closeStyle.position = Integer.parseInt(styleList[2]);
                closeStyle.adSize = Integer.parseInt(styleList[3]);
                Log.e(TAG, "get the config: " + closeStyle.toString());
            }
        });
    }

    /**
     * Both close buttons start hidden, and only the one picked by position is shown later by
     * showDelayTime. Size 0 enlarges it to a 50 dp square; any other size keeps the layout's size.
     * Its click calls hideBySdk.
     */
    private void setNativeClose() {
        View lCloseButton = adView.findViewById(R.id.xa_inters_close_left);
        View rCloseButton = adView.findViewById(R.id.xa_inters_close_right);
        lCloseButton.setVisibility(View.GONE);
        rCloseButton.setVisibility(View.GONE);
        if (closeStyle.position == 0) {
            controlBtn = lCloseButton;
        } else {
            controlBtn = rCloseButton;
        }
        if (closeStyle.size == 0) {
            ViewGroup.LayoutParams params = controlBtn.getLayoutParams();
            params.width = dp2px(XASdk.Inst().getActivity(), 50);
            params.height = dp2px(XASdk.Inst().getActivity(), 50);
            controlBtn.setLayoutParams(params);
        }
        controlBtn.setOnClickListener(view -> {
            hideBySdk();
        });
        delayView = adView.findViewById(R.id.delay_time);
        delayView.setText(closeStyle.delayTime + "s");
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Each tick is posted to the Looper of the calling thread and reschedules itself while
     * delayTime is positive. With delayTime 3 the label shows 3s, then 2s, 1s and 0s at one-second
     * steps; on the fourth tick the label is hidden and the close button shown.
     */
    private void showDelayTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (delayTime > 0) {
                    delayTime--;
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

    /**
     * delayTime is the countdown in seconds, size 0 means a 50 dp button, and position 0 selects
     * the left button while any other value selects the right; adSize is stored and printed by
     * toString.
     */
    class CloseStyle {
        int delayTime;
        int size;
        int position;
        int adSize;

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

}
