/*
 * Connects the Admob ad controller to the host SDK's plugin lifecycle. When the base context is
 * attached it registers an ad plug with XASdkAD unless a plug named "max_ad" is present. Activity
 * creation initializes the shared AdmobAdCtrl, and resume and pause are forwarded to IronSource
 * through it. A "loadGoOn" plug call registers the ad plug and starts loading every ad instance.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.plugs.IAdPlug;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class AdmobADPlug implements IPlug {
    private final String TAG = "XASdk-AdmobADPlug";

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void attachBaseContext(Context ctx) {
        // Admob is registered here only when no plug named "max_ad" is present.
        if (!XASdk.Inst().hasPlug("max_ad")){
            Log.d(TAG,"set admob ad");
            XASdkAD.Inst().addPlug(new ADPlug());
        }

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        AdmobAdCtrl.Inst().init(activity);
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {
        //Resume IronSource when Activity is ready
        AdmobAdCtrl.Inst().IronSourceResume();
    }

    @Override
    public void onActivityPause() {
        //Pause IronSource when Activity is ready
        AdmobAdCtrl.Inst().IronSourcePause();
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

    @Override
    public String getName() {
        return "admob_ad";
    }

    @Override
    public Object plugCall(String funcName, Object... params) {
        // Unlike attachBaseContext, this path adds the plug without the "max_ad" check and then
        // loads all instances.
        if ("loadGoOn".equals(funcName)){
            Log.d(TAG,"change admob network");
            XASdkAD.Inst().addPlug(new ADPlug());
            AdmobAdCtrl.Inst().loadGoOn();
        }
        return null;
    }

    class ADPlug implements IAdPlug {
        @Override
        public AdCtrl getCtrl() {
            return AdmobAdCtrl.Inst();
        }
    }
}
