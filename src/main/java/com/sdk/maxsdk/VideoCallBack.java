/*
 * Holds a rewarded ad's success flag and a once-only guard, and on trigger evaluates
 * window.AndroidVideoCallback with "1" or "0" on the game thread.
 */
package com.sdk.maxsdk;

import com.sdk.utils.AppUtils;

class VideoCallBack {

    /**
     * Package-visible so MyMaxRewardedAd.showAd can rearm the guard.
     */
    boolean isCallBack = false;
    private boolean success  = false;

    void triggerCallback()
    {
        // Report the result to the game only once per shown ad
        if(this.isCallBack)
        {
            return;
        }
        this.isCallBack = true;
        String evalString = this.success? "window.AndroidVideoCallback(\"1\")":"window.AndroidVideoCallback(\"0\")";
        AppUtils.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.evalString(evalString);
            }
        });
    }
    void setSuccess(boolean success)
    {
        this.success = success;
    }
}
