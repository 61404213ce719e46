/*
 * Reads and writes ints, longs and floats in the private SharedPreferences file named XASdk, which
 * is opened again on each call from the given context. Getters return the default when the key is
 * missing. Setters write with apply, so later gets see the new value at once while the disk write
 * finishes in the background. GUtils.isNewUser reads LOGIN_DAY from here.
 */
package com.lanmera.sdk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps across launches, in one SharedPreferences file.
 */
public class StoreUtils {
    private static final String NAME = "XASdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putlong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float def) {
        return prefs(context).getFloat(key, def);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
