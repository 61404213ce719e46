/*
 * Umeng analytics adapter. init configures Umeng with the app key and channel from string
 * resources, reports a startup event and then joins MySdk.reportList so later events reach
 * reportAnalytics. The context saved by init is passed to every Umeng call, so init must run
 * before the resume, pause, stop and report methods. Resume and pause are forwarded to
 * MobclickAgent, stop maps to its process-kill call, and the remaining callbacks do nothing.
 */
package com.sdk.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sdk.MySdk;
import com.sdk.ReportInterface;
import com.sdk.SdkInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import mml.studio.brainsurvival.R;

import org.json.JSONObject;

public class UMengSDK implements SdkInterface, ReportInterface {
    private static String TAG = "UMengSDK";

    protected static UMengSDK instance;

    /**
     * Set by init and null until then; each MobclickAgent call in this class passes it.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        Log.d(TAG, "init: ");
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this.context, this.context.getString(R.string.UMENG_ID), this.context.getString(R.string.UMENG_CHANNEL),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // This event goes through MySdk before this object is added to reportList on the next
        // line.
        MySdk.reportAnalytics("onCreateActivity", "initUMengSDK");
        MySdk.reportList.add(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this.context);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this.context);
    }

    @Override
    public void onStop() {
        MobclickAgent.onKillProcess(this.context);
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
        Log.d(TAG, "sendEvent: " + event_name + "," + params);
        // MobclickAgent takes a Map, so the org.json object is serialized and reparsed with
        // fastjson, and its top-level entries are then copied. For example
        // {"level":3,"mode":"hard"} becomes a map with level→3 and mode→"hard", while nested
        // objects stay fastjson values. A null params throws a NullPointerException here.
        com.alibaba.fastjson.JSONObject _params = JSON.parseObject(params.toString());
        HashMap eventMap = new HashMap();
        for (Map.Entry<String, Object> entry : _params.entrySet()) {
            Log.d(TAG, "key:" + entry.getKey() + "，value:" + entry.getValue());
            eventMap.put(entry.getKey(), entry.getValue());
        }
        Log.d(TAG, "sendEvent: " + event_name + "," + eventMap.toString());
        MobclickAgent.onEventObject(this.context, event_name, eventMap);
    }

    @Override
    public void onStart() {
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
    public static UMengSDK getInstance() {
        if (instance == null) {
            instance = new UMengSDK();
        }
        return instance;
    }

}
