package com.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

// Empty default implementations of the MySDKWrapper.SDKInterface methods.
public final class MySDKWrapperDefaults {
    /**
     * No-op bodies for every SDKInterface method, each taking the SDK first, so an SDK can hand
     * callbacks it ignores to these. None of them reads its arguments, so null arguments are
     * accepted and nothing happens.
     */
    public static void init(MySDKWrapper.SDKInterface sdk, Context context) {}

    public static void onActivityResult(MySDKWrapper.SDKInterface sdk, int requestCode, int resultCode, Intent data) {}

    public static void onBackPressed(MySDKWrapper.SDKInterface sdk) {}

    public static void onConfigurationChanged(MySDKWrapper.SDKInterface sdk, Configuration newConfig) {}

    public static void onDestroy(MySDKWrapper.SDKInterface sdk) {}

    public static void onLowMemory(MySDKWrapper.SDKInterface sdk) {}

    public static void onNewIntent(MySDKWrapper.SDKInterface sdk, Intent intent) {}

    public static void onPause(MySDKWrapper.SDKInterface sdk) {}

    public static void onRestart(MySDKWrapper.SDKInterface sdk) {}

    public static void onRestoreInstanceState(MySDKWrapper.SDKInterface sdk, Bundle savedInstanceState) {}

    public static void onResume(MySDKWrapper.SDKInterface sdk) {}

    public static void onSaveInstanceState(MySDKWrapper.SDKInterface sdk, Bundle savedInstanceState) {}

    public static void onStart(MySDKWrapper.SDKInterface sdk) {}

    public static void onStop(MySDKWrapper.SDKInterface sdk) {}
}
