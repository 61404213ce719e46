/*
 * Tenjin analytics adapter that plugs into the shared SDK lifecycle and report interfaces but acts
 * on only two of them. init connects the Tenjin SDK once, using the app id from string resources,
 * and registers this object in MySdk.reportList. reportAnalytics then forwards each event, with
 * its JSON parameters as a string, to Tenjin while the TA_REPORT remote-config flag is on. Every
 * lifecycle and user-property callback has an empty body.
 */
package com.sdk.tenjin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sdk.MySdk;
import com.sdk.ReportInterface;
import com.sdk.SdkInterface;
import com.sdk.utils.ParamsUtils;
import com.tenjin.android.TenjinSDK;

import mml.studio.brainsurvival.R;

import org.json.JSONObject;

public class Tenjin implements SdkInterface, ReportInterface {
    private static String TAG = "Tenjin";

    /**
     * Lazily created by getInstance and static, so one adapter is shared for the whole process.
     */
    static Tenjin instance;

    private TenjinSDK tjInstance = null;

    private boolean isInit = false;
    private String appId;

    /**
     * 重新调用init时，注意不要重复调用connect()
     *
     * @param context
     */
    @Override
    public void init(final Context context) {
        // Without this guard a second init would also add this adapter to MySdk.reportList again,
        // so each event could be handed to it twice.
        if (isInit) return;
        isInit = true;
        MySdk.reportList.add(this);

        // 设定Tenjin SDK
        this.appId = context.getString(R.string.TENJIN_APP_ID);
        this.tjInstance = TenjinSDK.getInstance(context, appId);
        this.tjInstance.connect();//就只调用一次

        Log.d(TAG, "初始化");
    }

    @Override
    public void setUserId(String uid) {
    }

    @Override
    public <T> void setUserProperty(String name, T value) {
    }

    @Override
    public <T> void setDefaultProperty(JSONObject jsonObject) {
    }

    @Override
    public void reportAnalytics(String event_name, JSONObject params) {
        // Events are dropped before init, while tjInstance is still null, or whenever TA_REPORT is
        // false. That key always has a Boolean value in ParamsUtils.remoteConfigMap, so the cast
        // to boolean succeeds.
        if (tjInstance != null && (boolean) ParamsUtils.getParamValue(ParamsUtils.TA_REPORT)) {
            tjInstance.eventWithNameAndValue(event_name, params.toString());
            Log.d(TAG, "上报数据:" + event_name + ": " + params.toString());
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * 获取实例
     */
    public static Tenjin getInstance() {
        if (instance == null) {
            instance = new Tenjin();
        }
        return instance;
    }

}
