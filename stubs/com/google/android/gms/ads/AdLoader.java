// Stand-in for Google Mobile Ads' AdLoader for native ads. loadAd answers on the main looper (see
// AdRequest.send) with a native ad that carries a headline, body, icon and media, or with the
// AdListener's failure; isLoading is true until then.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        request.send(context, () -> {
            loading = false;
            // When online, this stub always delivers the same fixed sample ad with colored
            // placeholder images, unlike the SDK, which requests a real ad for the unit.
            NativeAd ad = new NativeAd("Sample ad", "A native ad for " + adUnitId,
                    new NativeAd.Image(new ColorDrawable(Color.rgb(66, 133, 244))),
                    new MediaContent(new ColorDrawable(Color.rgb(52, 168, 83))));
            if (nativeListener != null) nativeListener.onNativeAdLoaded(ad);
        }, error -> {
            loading = false;
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
