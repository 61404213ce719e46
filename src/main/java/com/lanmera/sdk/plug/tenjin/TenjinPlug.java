/*
 * Reads a Tenjin API key from the SDK's meta params when the base context is attached, and uses it
 * when the first activity is created to get a TenjinSDK instance, set its app store and connect.
 * attachBaseContext must run before onActivityCreate, because a key that is still empty turns
 * activity creation into a no-op. The other lifecycle hooks do nothing, and plugCall always
 * returns null.
 */
package com.lanmera.sdk.plug.tenjin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tenjin.android.TenjinSDK;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class TenjinPlug implements IPlug {

    private String TAG = "XASdk-TenjinPlug";
    /**
     * Stays empty unless the meta params contain TENJIN_API_KEY; an empty key makes
     * onActivityCreate return early.
     */
    private String API_KEY = "";
    private TenjinSDK tjInst;
    
    @Override
    public String getName() {
        return "tenjin";
    }

    @Override
    public void attachBaseContext(Context base) {
        XAParams params = XASdk.Inst().getMetaParams();
        if(params.contains("TENJIN_API_KEY")){
            API_KEY = params.getString("TENJIN_API_KEY");
        }
    }
    
    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onActivityCreate(Activity act, Bundle savedInstanceState) {
        if(TextUtils.isEmpty(API_KEY)){
            return;
        }
        Log.d(TAG, "StarApp===");

        tjInst = TenjinSDK.getInstance(act, API_KEY);
        // The store type is set on the instance before connect() so the connection uses it.
        tjInst.setAppStore(TenjinSDK.AppStoreType.googleplay);
        tjInst.connect();
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }

    @Override
    public Object plugCall(String fun, Object... args) {
        return null;
    }
  
}
