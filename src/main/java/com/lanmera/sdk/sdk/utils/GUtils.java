package com.lanmera.sdk.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmera.sdk.sdk.XASdk;

public class GUtils {

    /**
     * A user is new while still on the first login day. RecommendControl counts the days in
     * LOGIN_DAY.
     */
    public static boolean isNewUser() {
        return StoreUtils.getInt(XASdk.Inst().getContext(), "LOGIN_DAY", 0) <= 1;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean getIsNetworkAvailable() {
        NetworkInfo info = getActiveNetwork(XASdk.Inst().getContext());
        return info != null && info.isConnected();
    }

    /**
     * The active network's type, such as "WIFI" or "MOBILE", or "NONE" without one.
     */
    public static String getNetWorkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) return "NONE";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName();
        }
    }

    /**
     * Bytes this runtime can still allocate: the heap limit less what is in use.
     */
    public static String getAvailRuntimeMemory() {
        Runtime runtime = Runtime.getRuntime();
        long avail = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return String.valueOf(avail);
    }
}
