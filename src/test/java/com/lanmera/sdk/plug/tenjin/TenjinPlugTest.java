/*
 * Checks that the Tenjin plug, loaded alone, logs the Google Play store setting and then a connect
 * with the manifest's key when the activity is created. It logs nothing when that key is taken out
 * of the manifest metadata before the app attaches.
 */
package com.lanmera.sdk.plug.tenjin;

import android.content.Context;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tenjin connects at activity creation with the app's key, and not without one.
 */
@Config(application = TenjinPlugTest.App.class)
public class TenjinPlugTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.tenjin.TenjinPlug");
        }
    }

    /** The app without TENJIN_API_KEY in its manifest. */
    public static class NoKeyApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            // The key is removed from the shadowed package info before super.attachBaseContext, so
            // it is already gone whenever the SDK reads the metadata.
            shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                    .applicationInfo.metaData.remove("TENJIN_API_KEY");
            super.attachBaseContext(base);
        }
    }

    @Test
    public void connectsWithGooglePlayAtActivityCreation() {
        String key = "EXAMPLETENJINAPIKEY0000000000000";
        // The store is set before connecting, and both calls use the same key.
        assertEquals(Arrays.asList("app store googleplay " + key, "connect " + key), logs("TenjinSDK"));
    }

    @Test
    @Config(application = NoKeyApp.class)
    public void withoutKeyDoesNotConnect() {
        assertEquals(0, logs("TenjinSDK").size());
    }
}
