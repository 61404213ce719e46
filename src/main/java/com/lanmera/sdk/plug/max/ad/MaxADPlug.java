/*
 * Connects the AppLovin MAX ad controller to the SDK. At attachBaseContext it registers an IAdPlug
 * whose getCtrl always returns the MaxAdCtrl singleton, so registration happens before any
 * activity exists. At activity creation it initializes that controller with the activity. plugCall
 * handles no commands and always returns null.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.plugs.IAdPlug;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class MaxADPlug implements IPlug {
    final private String TAG = "XASdk-MaxADPlug";

    class ADPlug implements IAdPlug {
        @Override
        public AdCtrl getCtrl() {
            return MaxAdCtrl.Inst();
        }
    }

    @Override
    public String getName() {
        return "max_ad";
    }

    @Override
    public Object plugCall(String cmd, Object... args) {
        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
        // A new ADPlug is added on each call; it holds no state and only hands out the shared
        // controller.
        XASdkAD.Inst().addPlug( new ADPlug());
    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        MaxAdCtrl.Inst().init(activity);
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }

    @Override
    public void onActivityRestart() {

    }
}
