// Stand-in for AppLovin MAX: ad formats, each with its display name and the small fixed revenue
// (USD) one impression pays. An adaptive banner is 50 dp high, 90 dp on screens of 600 dp and up.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 0.001);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0.005);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0.01);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0.002);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0.004);

    private final String displayName;
    final double revenue;

    private MaxAdFormat(String displayName, double revenue) {
        this.displayName = displayName;
        this.revenue = revenue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return new AppLovinSdkUtils.Size(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 90 : 50);
    }
}
