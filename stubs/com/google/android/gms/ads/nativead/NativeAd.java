// Stand-in for Google Mobile Ads' NativeAd: the assets of a loaded native ad (headline, body, icon,
// media). destroy has nothing to release here.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String body;
    private final Image icon;
    private final MediaContent mediaContent;

    /**
     * Public here, unlike the SDK, where native ads come only from an AdLoader.
     */
    public NativeAd(String headline, String body, Image icon, MediaContent mediaContent) {
        this.headline = headline;
        this.body = body;
        this.icon = icon;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
