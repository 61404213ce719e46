package com.lanmera.sdk.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The application's meta-data from the manifest. aapt stores numbers there as numbers, so every
 * value is read back as text.
 */
public class XAParams {
    private static final String TAG = "XASdk";
    private Bundle metaData = new Bundle();

    public XAParams(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no meta-data: " + e);
        }
    }

    public boolean contains(String key) {
        return metaData.containsKey(key);
    }

    /**
     * A missing key gives null.
     */
    public String getString(String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
