/*
 * Tests the SDK core through the game bridge, using two recording plugs loaded from the manifest
 * list, which must be created in list order, skip a class that doesn't exist, and receive every
 * lifecycle call. Other tests add report plugs, a remote config plug and a recording ad controller
 * at runtime. They then check that bridge calls reach these, that disabled or removed ads answer
 * the game without reaching the controller, and that ad events update the control and every
 * listener. The static calls list is shared by both plugs and cleared whenever App is constructed.
 */
package com.lanmera.sdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.ISdkADListener;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IAdPlug;
import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plug loading and lifecycle, reports, remote config and the ad checks of the core.
 */
@Config(application = XASdkTest.App.class)
public class XASdkTest extends AppTestBase {
    /**
     * The list is static because the SDK creates the plugs by class name and they hold no
     * reference to the test.
     */
    static final List<String> calls = new ArrayList<>();

    public static class App extends TestApp {
        public App() {
            calls.clear();
            // Spaces and a missing class sit between the two real plugs, and a then b must still
            // load.
            meta("XASDK_PLUGS", PlugA.class.getName() + "; no.such.Plug;" + PlugB.class.getName());
        }
    }

    public static class PlugA implements IPlug {
        String name = "a";

        public String getName() { return name; }
        public Object plugCall(String cmd, Object... args) { calls.add(name + ".call " + cmd + Arrays.toString(args)); return cmd; }
        /**
         * hasB=true at a's attach shows that every plug is created before any attach call.
         */
        public void attachBaseContext(Context base) { calls.add(name + ".attach hasB=" + XASdk.Inst().hasPlug("b")); }
        public void onAppCreate(Application app) { calls.add(name + ".appCreate"); }
        public void onActivityCreate(Activity activity, Bundle b) { calls.add(name + ".create"); }
        public void onActivityStart() { calls.add(name + ".start"); }
        public void onActivityRestart() { calls.add(name + ".restart"); }
        public void onActivityResume() { calls.add(name + ".resume"); }
        public void onActivityPause() { calls.add(name + ".pause"); }
        public void onActivityStop() { calls.add(name + ".stop"); }
        public void onActivityDestory() { calls.add(name + ".destroy"); }
    }

    public static class PlugB extends PlugA {
        public PlugB() { name = "b"; }
    }

    /** Records what reaches the controller. */
    static class RecordingCtrl extends AdCtrl {
        final List<String> shows = new ArrayList<>();

        /**
         * These overrides record the show instead of performing it, so the test sees exactly which
         * shows reach the controller.
         */
        @Override public void showBanner(XASdkAD.ShowResult r) { shows.add("banner"); }
        @Override public void showInters(XASdkAD.ShowResult r) { shows.add("inters"); }
        @Override public void showVideo(XASdkAD.ShowResult r) { shows.add("video"); }
    }

    @Test
    public void plugsLoadInListOrderAndGetEveryLifecycleCall() {
        // After setup, the activity goes through pause, stop, restart and resume. As the expected
        // list shows, restart is followed by start and resume.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("a.attach hasB=true", "b.attach hasB=true", "a.appCreate", "b.appCreate",
                "a.create", "b.create", "a.start", "b.start", "a.resume", "b.resume",
                "a.pause", "b.pause", "a.stop", "b.stop", "a.restart", "b.restart", "a.start", "b.start",
                "a.resume", "b.resume"), calls);
        calls.clear();
        // callPlug returns the plug's result, here the command itself, and null for an unknown
        // plug name.
        assertEquals("x", XASdk.Inst().callPlug("b", "x", 1));
        assertEquals(null, XASdk.Inst().callPlug("none", "x"));
        HelperInterface.startAppStore("com.example.game");
        idle();
        // startAppStore calls neither test plug, so calls holds only b's call.
        assertEquals(Arrays.asList("b.call x[1]"), calls);
    }

    @Test
    public void reportsReachEveryReportPlug() {
        final List<String> got = new ArrayList<>();
        for (final String who : new String[]{"r1", "r2"}) {
            XASdk.Inst().addReportPlug(new IReportPlug() {
                public void customEvent(String eventName, JSONObject params) { got.add(who + " " + eventName + params); }
                public void customEvent(int level, String eventName, JSONObject params) { got.add(who + " " + level + eventName + params); }
                public void setUserProperty(JSONObject params) { got.add(who + " user" + params); }
            });
        }
        HelperInterface.reportEvent("level_win", "{\"level\":3}");
        HelperInterface.setUserProperty("{\"vip\":1}");
        // Both plugs get the event through the three-argument customEvent with level 6, then the
        // user property, in the order they were added.
        assertEquals(Arrays.asList("r1 6level_win{\"level\":3}", "r2 6level_win{\"level\":3}",
                "r1 user{\"vip\":1}", "r2 user{\"vip\":1}"), got);
    }

    @Test
    public void remoteConfigRequestsWaitForThePlug() {
        HelperInterface.reqRemoteConfig();
        // No remote config plug is set yet, so the request is held and no callback script is sent.
        assertTrue(scripts().isEmpty());
        XASdk.Inst().setRemoteConfigPlug(new IRemoteConfigPlug() {
            public void reqRemoteConfig(IReqRemoteConfig req) { req.callback(new JSONObject()); }
            public String getRemoteConfig(String key) { return "v-" + key; }
            public JSONObject getAllRemoteConfig() { return new JSONObject(); }
        });
        // Setting the plug answers the held request at once.
        assertEquals(Arrays.asList("if(window.XAAndroidReqRemoteConfigCallback){ window.XAAndroidReqRemoteConfigCallback()}"), scripts());
        assertEquals("v-k", HelperInterface.getRemoteConfig("k"));
        HelperInterface.reqRemoteConfig();
        // With the plug present, a new request answers immediately, making two scripts.
        assertEquals(2, scripts().size());
    }

    @Test
    public void showsPassTheControlAndRemoveAd() {
        final RecordingCtrl ctrl = new RecordingCtrl();
        XASdkAD.Inst().addPlug(new IAdPlug() {
            public AdCtrl getCtrl() { return ctrl; }
        });
        HelperInterface.showBanner();
        HelperInterface.showInters();
        HelperInterface.showVideo();
        idle();
        assertEquals(Arrays.asList("banner", "inters", "video"), ctrl.shows);

        XASdkAD.Inst().getControl().setBannerEnable(false);
        XASdkAD.Inst().getControl().setIntersEnable(false);
        XASdkAD.Inst().getControl().setVideoEnable(false);
        HelperInterface.showBanner();
        HelperInterface.showInters();
        HelperInterface.showVideo();
        idle();
        // The disabled shows never reach the controller. The interstitial still answers the game,
        // the video answers with false, and the banner sends nothing.
        assertEquals(3, ctrl.shows.size());
        assertEquals(Arrays.asList("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }",
                "if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback(false)}"), scripts());

        XASdkAD.Inst().getControl().setBannerEnable(true);
        XASdkAD.Inst().getControl().setIntersEnable(true);
        XASdkAD.Inst().getControl().setVideoEnable(true);
        // A zero wait after reward means timing alone can't be what keeps the interstitial from
        // the controller below.
        XASdkAD.Inst().getControl().setTimeIntersShowAfterReward(0);
        HelperInterface.setPayRemoveAd(true);
        HelperInterface.showBanner();
        HelperInterface.showInters();
        HelperInterface.showVideo();
        idle();
        // Remove-ad skips the banner and the interstitial, but the video still reaches the
        // controller.
        assertEquals(Arrays.asList("banner", "inters", "video", "video"), ctrl.shows);
    }

    @Test
    public void adEventsReachTheControlAndEveryListener() {
        final List<Integer> got = new ArrayList<>();
        XASdkAD.Inst().addListener(new ISdkADListener() {
            public void onResult(int event, Object obj) { got.add(event); }
        });
        // A 60 s wait after a reward, so a video close event must disable interstitials.
        XASdkAD.Inst().getControl().setTimeIntersShowAfterReward(60000);
        assertTrue(XASdkAD.Inst().getControl().getIntersEnable());
        XASdkADEvent hidden = new XASdkADEvent();
        hidden.type = AdInst.AdType.AdTypeVideo;
        // The event is dispatched straight into XASdkAD with only its ad type set, and no plug is
        // involved.
        XASdkAD.Inst().dispatchEvent(1002, hidden);
        assertEquals(Arrays.asList(1002), got);
        // the control saw the video close: interstitials wait after a reward
        assertTrue(!XASdkAD.Inst().getControl().getIntersEnable());
    }
}
