/*
 * Drives the AdMob plug, the only plug listed, through the bridge: banner placement, scene-tagged
 * interstitials, rewarded video, the native interstitial with its countdown close button, and
 * cross-promotion when offline. A listener added before each test records every ad event code with
 * its event, so tests can filter them by instance type. The test apps differ in whether the native
 * interstitial id is kept and whether the network is gone from launch, which decides which
 * instance serves a request. Reflection reaches private ad fields to swap loaded ads.
 */
package com.lanmera.sdk.plug.admob.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AdMob plug serving the bridge's ads when no MAX plug is listed.
 */
@Config(application = AdmobPlugTest.App.class)
public class AdmobPlugTest extends AppTestBase {
    /**
     * The exact script the game gets when an interstitial finishes; script lists are compared
     * against it.
     */
    static final String INTERS_CALLBACK = "if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }";
    /**
     * The reward callback with true, sent when the user earns the reward.
     */
    static final String REWARDED = "if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback(true)}";

    /** The manifest's AdMob ids without the native interstitial, which would otherwise win every tie. */
    public static class App extends TestApp {
        public App() {
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.admob.ad.AdmobADPlug");
            // With this id cleared there is no native interstitial, so requests go to the regular
            // AdMob instances.
            meta("ADMOB_AD_NATIVE_INTERS_ID", "");
        }
    }

    /** All the manifest's AdMob ids. */
    public static class NativeApp extends TestApp {
        public NativeApp() {
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.admob.ad.AdmobADPlug");
        }
    }

    /** The device is offline from launch. */
    public static class OfflineApp extends App {
        @Override
        public void onCreate() {
            super.onCreate();
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /**
     * Each entry holds the event code as an Integer and its XASdkADEvent, in dispatch order.
     */
    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void listen() {
        XASdkAD.Inst().addListener((code, ev) -> events.add(new Object[]{code, ev}));
    }

    private List<Integer> eventCodes(AdInst.InstType type) {
        List<Integer> out = new ArrayList<>();
        // Dispatch order is kept, so a list such as 1006, 1001 asserts both which events fired and
        // their sequence.
        for (Object[] e : events) if (((XASdkADEvent) e[1]).instType == type) out.add((Integer) e[0]);
        return out;
    }

    /** Remote config that has published no values, so every default applies. */
    private void remoteConfigWithDefaults() {
        // Every key reads as null and the request answers with an empty object, so each control
        // value keeps its default; the native tests set this before setting the interstitial
        // state.
        XASdk.Inst().setRemoteConfigPlug(new IRemoteConfigPlug() {
            public void reqRemoteConfig(IReqRemoteConfig req) { req.callback(new JSONObject()); }
            public String getRemoteConfig(String key) { return null; }
            public JSONObject getAllRemoteConfig() { return new JSONObject(); }
        });
    }

    @Test
    public void bannerShowsInABottomContainerAndHides() {
        HelperInterface.showBanner();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The container is found by shape, not by id: a child of the content view whose first
        // child is the AdView.
        ViewGroup container = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof AdView) container = (ViewGroup) child;
        }
        assertNotNull(container);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Arrays.asList(1006, 1001), eventCodes(AdInst.InstType.AdInstBanner));

        HelperInterface.hideBanner();
        idle();
        // Hiding keeps the container attached and only marks it GONE, so the same view is checked
        // again.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialByScene() throws Exception {
        HelperInterface.showIntersSceneName("level_end");
        idle();
        // The interstitial video instance serves the request with three events in order, and every
        // recorded event carries the scene as ad_scene.
        assertEquals(Collections.singletonList(INTERS_CALLBACK), scripts());
        assertEquals(Arrays.asList(1006, 1001, 1002), eventCodes(AdInst.InstType.AdInstIntersVideo));
        for (Object[] e : events) {
            assertEquals("level_end", ((XASdkADEvent) e[1]).eventParams.getString("ad_scene"));
        }
    }

    /**
     * RewardAd shows the ad once, with the listener that answers the game: the game gets true once; the
     * used ad, shown again, fails as reused.
     */
    @Test
    public void rewardedVideoAnswersTheGameOnce() throws Exception {
        Field video = AdCtrl.class.getDeclaredField("videoAd");
        video.setAccessible(true);
        // The RewardAd held by the AdMob controller; its loaded ad is saved before the show so it
        // can be put back later.
        RewardAd ad = (RewardAd) video.get(AdmobAdCtrl.Inst());
        Field loaded = RewardAd.class.getDeclaredField("rewardedAd");
        loaded.setAccessible(true);
        Object used = loaded.get(ad);
        HelperInterface.showVideoSceneName("revive");
        idle();
        assertTrue(logs("XASdk-Admob").contains("The user earned the reward."));
        assertEquals(Collections.singletonList(REWARDED), scripts());
        // Later video events, such as the next load, may follow, so only the first three are
        // compared.
        assertEquals(Arrays.asList(1006, 1001, 1002), eventCodes(AdInst.InstType.AdInstVideo).subList(0, 3));

        // Once a new ad has loaded, the game asks again while the used one is put back in its place.
        idleFor(10000);
        events.clear();
        loaded.set(ad, used);
        HelperInterface.showVideoSceneName("revive");
        idle();
        // The second show must fail on the reused ad with this message, while the script list
        // still holds only the first answer, so the game is not answered again.
        Object[] failed = events.stream().filter(e -> (int) e[0] == 1001).findFirst().get();
        XASdkADEvent shown = (XASdkADEvent) failed[1];
        assertFalse(shown.success);
        assertEquals("The ad has already been shown.", shown.message);
        assertEquals(Collections.singletonList(REWARDED), scripts());
    }

    @Test
    @Config(application = NativeApp.class)
    public void nativeInterstitialClosesAfterTheCountdown() {
        remoteConfigWithDefaults();
        HelperInterface.setIntersState(1);
        HelperInterface.showInters();
        idle();
        // Tick trace: "3s" at the show, "2s" at 1000 ms, "1s" at 2000, "0s" at 3000 and the button
        // at 4000, so checks at 3500 and 4500 fall between ticks.
        TextView delay = activity.findViewById(R.id.delay_time);
        View close = activity.findViewById(R.id.xa_inters_close_right);
        assertEquals("Sample ad", ((TextView) activity.findViewById(R.id.xa_inters_title)).getText().toString());
        assertEquals("3s", delay.getText().toString());
        // One tick a second, each posted from the last: the button comes on the tick after "0s".
        idleFor(3500);
        assertEquals("0s", delay.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // No answer reaches the game while the ad is open; only the close click sends the
        // interstitial callback.
        assertEquals(Collections.emptyList(), scripts());

        close.performClick();
        idle();
        assertEquals(Collections.singletonList(INTERS_CALLBACK), scripts());
        // Closing removes the whole native layout, so its close button can no longer be found.
        assertNull(activity.findViewById(R.id.xa_inters_close_right));
    }

    @Test
    @Config(application = NativeApp.class)
    public void nativeInterstitialWithoutIconShowsItsText() throws Exception {
        remoteConfigWithDefaults();
        AdInst inters = AdmobAdCtrl.Inst().getInst(AdInst.InstType.AdInstNativeInters);
        Field ad = NativeIntersAd.class.getDeclaredField("ad");
        ad.setAccessible(true);
        NativeAd loaded = (NativeAd) ad.get(inters);
        // A copy of the loaded ad with the same headline, body and media but null as its third
        // argument, set back through reflection before the show.
        ad.set(inters, new NativeAd(loaded.getHeadline(), loaded.getBody(), null, loaded.getMediaContent()));
        HelperInterface.setIntersState(1);
        HelperInterface.showInters();
        idle();
        assertEquals("Sample ad", ((TextView) activity.findViewById(R.id.xa_inters_title)).getText().toString());
        // The title still shows and the icon view stays without a drawable, with no failure.
        assertNull(((ImageView) activity.findViewById(R.id.xa_inters_icon_img)).getDrawable());
    }

    /** With equal revenue the native interstitial outranks the rewarded ad and stands in for it. */
    @Test
    @Config(application = NativeApp.class)
    public void videoFallsToTheNativeInterstitialAsReward() {
        remoteConfigWithDefaults();
        HelperInterface.showVideoSceneName("revive");
        // The close button only appears after the countdown, hence the 4500 ms wait before the
        // click.
        idle();
        idleFor(4500);
        activity.findViewById(R.id.xa_inters_close_right).performClick();
        idle();
        assertEquals(Collections.singletonList(
                REWARDED), scripts());
        // No rewarded-video event was dispatched at all, so the whole request went to the native
        // interstitial.
        assertEquals(Collections.emptyList(), eventCodes(AdInst.InstType.AdInstVideo));
    }

    @Test
    @Config(application = OfflineApp.class)
    public void offlineBannerCrossPromotesOneCardAtATime() {
        for (int i = 0; i < 3; i++) {
            HelperInterface.hideBanner();
            HelperInterface.showBanner();
            idle();
        }
        // Three show cycles while offline must leave one visible install button, not one per show.
        assertEquals(1, visible(com.lanmera.sdk.sdk.R.id.recommend_install_btn).size());
    }

    @Test
    @Config(application = OfflineApp.class)
    public void offlineInterstitialCrossPromotesThenAnswers() {
        // The launch-time load already failed offline, so the show goes to cross-promotion.
        assertTrue(logs("XASdk-Inst").contains("[AdInstIntersVideo] onLoad: false:Network error."));
        HelperInterface.showInters();
        idle();
        assertNotNull(activity.findViewById(com.lanmera.sdk.sdk.R.id.recommend_close_btn));
        assertEquals(Collections.emptyList(), scripts());

        // The day's cross-promotion shows are used up.
        StoreUtils.putInt(activity, "TODAY_SHOW_TIME", 10);
        HelperInterface.showInters();
        idle();
        // With the stored count at 10 the promotion is skipped and the game is answered at once.
        assertEquals(Collections.singletonList(INTERS_CALLBACK), scripts());
    }

    @Test
    public void resumeAndPauseReachIronSource() {
        controller.pause();
        // The IronSource log must hold the resume and then the pause, each with this activity.
        assertEquals(Arrays.asList("onResume: " + activity, "onPause: " + activity), logs("IronSource"));
    }
}
