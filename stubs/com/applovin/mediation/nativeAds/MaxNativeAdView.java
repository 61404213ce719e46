// Stand-in for AppLovin MAX: a native ad view holding the binder's layout. A load fills the bound
// views (title, body, call to action, solid icon and media); each time the filled view is attached
// to a window it pays its revenue (on the main looper).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private MaxAd ad;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        addView(binder.mainView);
    }

    void fill(MaxAd ad, MaxAdRevenueListener revenueListener) {
        this.ad = ad;
        this.revenueListener = revenueListener;
        TextView title = find(binder.titleId);
        if (title != null) title.setText("Sponsored by " + ad.getNetworkName());
        TextView body = find(binder.bodyId);
        if (body != null) body.setText("Ad unit " + ad.getAdUnitId());
        TextView callToAction = find(binder.callToActionId);
        if (callToAction != null) callToAction.setText("Install");
        ImageView icon = find(binder.iconId);
        if (icon != null) icon.setBackgroundColor(Color.BLUE);
        ViewGroup media = find(binder.mediaId);
        if (media != null) {
            View content = new View(getContext());
            content.setBackgroundColor(Color.DKGRAY);
            media.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private <T extends View> T find(int id) {
        return id == 0 ? null : binder.mainView.findViewById(id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaxAd shown = ad;
        if (shown != null && revenueListener != null) StandIn.post(() -> revenueListener.onAdRevenuePaid(shown));
    }
}
