package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app for tests: Robolectric keeps static state from test to test, so the SDK's singletons
 * are made anew before the app attaches; a test class may also set its own meta-data.
 */
public class TestApp extends App {
    /** Classes whose static fields of their own type are singletons to make anew. */
    static final List<String> SINGLETONS = Arrays.asList(
            "com.lanmera.sdk.sdk.XASdk",
            "com.lanmera.sdk.sdk.ad.XASdkAD",
            "com.lanmera.sdk.sdk.pay.XASdkPay",
            "com.lanmera.sdk.sdk.recommend.RecommendManager",
            "com.lanmera.sdk.sdk.recommend.RecommendControl",
            "com.lanmera.sdk.plug.max.ad.MaxAdCtrl",
            "com.lanmera.sdk.plug.admob.ad.AdmobAdCtrl",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig");

    private final Map<String, String> meta = new LinkedHashMap<>();

    protected void meta(String key, String value) {
        meta.put(key, value);
    }

    @Override
    protected void attachBaseContext(Context base) {
        for (String name : SINGLETONS) renew(name, false);
        ApplicationInfo info = shadowOf(base.getPackageManager())
                .getInternalMutablePackageInfo(base.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        for (Map.Entry<String, String> e : meta.entrySet()) info.metaData.putString(e.getKey(), e.getValue());
        super.attachBaseContext(base);
        // A final singleton can't be replaced, and making one may need the SDK's context: once the
        // app has attached, its fields are set from a new one.
        for (String name : SINGLETONS) renew(name, true);
    }

    private static void renew(String className, boolean finals) {
        try {
            Class<?> c = Class.forName(className, false, TestApp.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c && Modifier.isFinal(f.getModifiers()) == finals) {
                    f.setAccessible(true);
                    java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
                    k.setAccessible(true);
                    if (finals) copyFields(k.newInstance(), f.get(null));
                    else f.set(null, k.newInstance());
                }
            }
        } catch (ClassNotFoundException e) {
            // not in the build yet
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void copyFields(Object from, Object to) throws IllegalAccessException {
        for (Class<?> k = to.getClass(); k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(to, f.get(from));
            }
        }
    }
}
