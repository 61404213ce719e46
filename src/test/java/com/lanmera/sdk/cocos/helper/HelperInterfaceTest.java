/*
 * Drives the bridge's static HelperInterface calls in an app that lists no plug, and checks what
 * reaches the game and the device. Ad calls must answer the game's callbacks at once, and no ad
 * flag may be left set. Vibration, device facts, network state and sharing are read back through
 * Robolectric shadows of the system services. Reporting and remote config must not throw.
 */
package com.lanmera.sdk.cocos.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge's jobs that need no plug: ads answer at once, the device's own answers.
 */
@Config(application = HelperInterfaceTest.App.class)
public class HelperInterfaceTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            // Set in the constructor so the plug list is in the metadata before the app starts.
            meta("XASDK_PLUGS", "");
        }
    }

    @Test
    public void adsWithoutAdPlugAnswerTheGameAtOnce() {
        HelperInterface.showInters();
        HelperInterface.showIntersSceneName("level_end");
        HelperInterface.showVideo();
        // Both interstitial calls, with or without a scene, expect the same callback, and the
        // video call expects the reward callback with false, in call order.
        idle();
        assertEquals(Arrays.asList(
                "if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }",
                "if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }",
                "if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback(false)}"), scripts());
        assertFalse(HelperInterface.getIntersFlag());
        assertFalse(HelperInterface.getVideoFlag());
        assertFalse(HelperInterface.getDIYFlag());
    }

    @Test
    public void phoneVibrateTakesMillisOrAWord() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A numeric string is milliseconds, so "200" gives 200; the words map to fixed lengths,
        // "short" to 50 and "long" to 500.
        HelperInterface.phoneVibrate("200");
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        HelperInterface.phoneVibrate("short");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        HelperInterface.phoneVibrate("long");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceAnswers() throws Exception {
        assertEquals("en", HelperInterface.getLanguage());
        assertEquals("1.0.1", HelperInterface.getVersion());
        // The answer follows the shadow's network country at once, with no restart.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        assertEquals("de", HelperInterface.getNewWorkCountryIso());
        assertTrue(Long.parseLong(new JSONObject(HelperInterface.getDeviceInfo()).getString("availRuntimeMemory")) > 0);

        assertTrue(HelperInterface.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reads as "WIFI"; with no active network the check turns false
        // and the type reads "NONE".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", HelperInterface.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(HelperInterface.isNetworkConnected());
        assertEquals("NONE", HelperInterface.getNetworkType());
    }

    @Test
    public void shareTextStartsAChooser() {
        HelperInterface.shareText("I scored 42");
        idle();
        // The text travels in a send intent wrapped by a chooser, so the test unwraps EXTRA_INTENT
        // to read it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I scored 42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void badJsonReportsNothingAndRemoteConfigWithoutPlugIsEmpty() {
        HelperInterface.reportEvent(6, "level_win", "not json");
        HelperInterface.reportEvent(6, "", "{}");
        // Without a remote config plug one key reads as an empty string, but the whole set is null
        // rather than a JSON text.
        assertEquals("", HelperInterface.getRemoteConfig("isshow_inters"));
        assertEquals(null, HelperInterface.getAllRemoteConfig());
    }
}
