// Stand-in for AppLovin MAX: which views of a native ad layout take which asset.
package com.applovin.mediation.nativeAds;

import android.view.View;

public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId;
    final int bodyId;
    final int iconId;
    final int mediaId;
    final int callToActionId;

    private MaxNativeAdViewBinder(Builder b) {
        mainView = b.mainView;
        titleId = b.titleId;
        bodyId = b.bodyId;
        iconId = b.iconId;
        mediaId = b.mediaId;
        callToActionId = b.callToActionId;
    }

    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int iconId;
        private int mediaId;
        private int callToActionId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
