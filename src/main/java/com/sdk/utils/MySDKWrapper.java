/*
 * Process-wide singleton that fans Activity lifecycle events out to a list of adapters
 * implementing SDKInterface. init must run first: it records the activity, rebuilds the adapter
 * list, initializes each adapter, then sets up MySdk and AppUtils with the same activity. Each
 * lifecycle method loops over the list and calls the same-named method on every adapter. Only a
 * weak reference to the activity is kept, so getActivity can return null once that activity has
 * been collected.
 */
package com.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.MySdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK包装类
 */
public final class MySDKWrapper {

    /**
     * 单例
     */
    private static class SDKWrapperInstance {
        /**
         * Holder-class idiom: the instance is built when shared() first touches this class, and
         * JVM class initialization makes that happen exactly once, even under concurrent calls.
         */
        private static final MySDKWrapper mInstance = new MySDKWrapper();
    }

    /**
     * SDK实例
     */
    private List<SDKInterface> serviceInstances;
    /**
     * 当前上下文
     */
    private WeakReference<Activity> mActivity = null;

    /**
     * 私有无参数构造
     */
    private MySDKWrapper() {

    }

    /**
     * 获取当前同类实例
     *
     * @return MySDKWrapper
     */
    public static MySDKWrapper shared() {
        return SDKWrapperInstance.mInstance;
    }

    /**
     * Replaces any previous list with a new empty ArrayList, so adapters held from an earlier init
     * are dropped on each call.
     */
    private void loadSDKInterface() {

        serviceInstances = new ArrayList<SDKInterface>();
    }


    private String getJson(String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = this.mActivity.get().getAssets();

            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        return stringBuilder.toString().trim();
    }

    /**
     * 获取当前具体上下文
     */
    public Activity getActivity() {
        // Throws if called before init, because mActivity starts as null; after init it returns
        // null once the activity has been garbage collected.
        return this.mActivity.get();
    }

    /**
     * ============================ 以下为监听接口以及实现====================================
     */

    /**
     * 各SDK需实现的生命周期接口
     */
    public interface SDKInterface {
        void init(Context context);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onResume();

        void onNewIntent(Intent intent);

        void onPause();

        void onRestart();

        void onStop();

        void onDestroy();

        void onBackPressed();

        void onConfigurationChanged(Configuration newConfig);

        void onRestoreInstanceState(Bundle savedInstanceState);

        void onSaveInstanceState(Bundle savedInstanceState);

        void onStart();

        void onLowMemory();
    }

    /**
     * 初始化调用
     */
    public void init(Activity activity) {

        // Reported first, before the adapters, MySdk or AppUtils are initialized.
        MySdk.reportAnalytics("onCreateActivity", "onCreate");

        // 保留一个弱引用，不影响垃圾回收
        this.mActivity = new WeakReference<Activity>(activity);

        // 加载SDK
        loadSDKInterface();

        // Adapters are initialized before MySdk.getInstance and AppUtils.init run, with the
        // activity passed as their Context.
        for (SDKInterface serviceInstance : serviceInstances) {
            // 先初始化SDK
            serviceInstance.init(activity);
        }

        // 初始化数据
        MySdk.getInstance(activity);

        // 初始化打点
        AppUtils.init(activity);
    }

    /**
     * 生命周期相关控制
     */
    public void onResume() {
        // Runs in list order, which is also the order in which the adapters were initialized.
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onResume();
    }

    // 生命周期相关控制
    public void onPause() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onPause();
    }

    // 生命周期相关控制
    public void onDestroy() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onNewIntent(intent);
    }

    public void onRestart() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onRestart();
    }

    public void onStop() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onStop();
    }

    public void onBackPressed() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onBackPressed();
    }

    // 生命周期相关控制
    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onConfigurationChanged(newConfig);
    }

    // 生命周期相关控制
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onRestoreInstanceState(savedInstanceState);
    }

    // 生命周期相关控制
    public void onSaveInstanceState(Bundle savedInstanceState) {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onSaveInstanceState(savedInstanceState);
    }

    public void onStart() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onStart();
    }

    // 生命周期相关控制
    public void onLowMemory() {
        for (SDKInterface serviceInstance : serviceInstances)
            serviceInstance.onLowMemory();
    }

}
