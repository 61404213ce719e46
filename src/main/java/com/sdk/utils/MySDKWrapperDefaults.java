package com.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

// Empty default implementations of the MySDKWrapper.SDKInterface methods.
public final class MySDKWrapper$SDKInterface$_CC {
    /**
     * No-op bodies for every SDKInterface method, each taking the SDK as _this, so an SDK can hand
     * callbacks it ignores to these. None of them reads its arguments, so null arguments are
     * accepted and nothing happens.
     */
    public static void $default$init(MySDKWrapper.SDKInterface _this, Context context) {}

    public static void $default$onActivityResult(MySDKWrapper.SDKInterface _this, int requestCode, int resultCode, Intent data) {}

    public static void $default$onBackPressed(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onConfigurationChanged(MySDKWrapper.SDKInterface _this, Configuration newConfig) {}

    public static void $default$onDestroy(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onLowMemory(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onNewIntent(MySDKWrapper.SDKInterface _this, Intent intent) {}

    public static void $default$onPause(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onRestart(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onRestoreInstanceState(MySDKWrapper.SDKInterface _this, Bundle savedInstanceState) {}

    public static void $default$onResume(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onSaveInstanceState(MySDKWrapper.SDKInterface _this, Bundle savedInstanceState) {}

    public static void $default$onStart(MySDKWrapper.SDKInterface _this) {}

    public static void $default$onStop(MySDKWrapper.SDKInterface _this) {}
}
