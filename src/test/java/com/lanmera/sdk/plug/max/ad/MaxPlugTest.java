/*
 * Drives the MAX plug through the game bridge, with AdMob also loaded, a MAX id for each slot, and
 * an in-memory remote config plug installed in attachBaseContext. Each test calls HelperInterface,
 * runs the looper, then checks the scripts sent back to the game, the views found on screen by
 * shown(), and the ad events recorded by the @Before listener. count() and event() narrow those
 * events to the max_ad plug and one instance type. Some tests set control timings or back-date an
 * AdCtrl field to put the needed state in place.
 */
package com.lanmera.sdk.plug.max.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MAX plug's jobs from the start, with MAX ids for every slot and remote config that sets the
 * native interstitial's close style and leaves cross-promotion for after 5 failed loads.
 */
@Config(application = MaxPlugTest.App.class)
public class MaxPlugTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            // Both plugs load, so AdMob is there for the offline replacement test.
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.max.ad.MaxADPlug;com.lanmera.sdk.plug.admob.ad.AdmobADPlug");
            meta("MAX_AD_BANNER_POS_ID", "max-banner");
            meta("MAX_AD_INTER_POS_ID", "max-inter");
            meta("MAX_AD_VIDEO_POS_ID", "max-video");
            meta("MAX_AD_NATIVE_INTERS_ID", "max-native-inters");
            meta("MAX_AD_NATIVE_TEMP_INTERS_ID", "max-native-temp-inters");
            meta("MAX_AD_NATIVE_BIG_ID", "max-native-big");
            meta("MAX_AD_NATIVE_DIY_ID", "max-diy");
            meta("ADMOB_INTER_POS_ID", "admob-inter");
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // The plug is set right after the base context attaches and before the app's onCreate,
            // so the SDK's first remote config request is answered.
            XASdk.Inst().setRemoteConfigPlug(new RemoteConfig());
        }
    }

    /**
     * Every request is answered at once with the same fixed values. getRemoteConfig returns null
     * for keys that are not set.
     */
    static class RemoteConfig implements IRemoteConfigPlug {
        final JSONObject values = new JSONObject();

        RemoteConfig() {
            try {
                // Under this style, the native interstitial test expects its countdown label to
                // read 3s.
                values.put("ad_native_inters_style", "3;1;1;1");
                values.put("Direct_sold_control", "{\"DAY\":0,\"NUM_failload\":5,\"NUM_showlimited\":10,\"NUM_showtime\":10}");
            } catch (Exception e) {
                // JSONObject.put declares a checked exception, so it is rethrown unchecked here.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void reqRemoteConfig(IReqRemoteConfig req) {
            req.callback(values);
        }

        @Override
        public String getRemoteConfig(String key) {
            return values.optString(key, null);
        }

        @Override
        public JSONObject getAllRemoteConfig() {
            return values;
        }
    }

    static final String INTERS = "if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }";
    static final String REWARDED = "if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback(true)}";

    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void listen() {
        // Records each ad event as a (code, event) pair for count() and event().
        XASdkAD.Inst().addListener((code, ev) -> events.add(new Object[]{code, ev}));
    }

    @Test
    public void bannerShowsAtBottomHidesAndIsRefreshedAfter30s() throws Exception {
        HelperInterface.showBanner();
        idle();
        List<MaxAdView> banners = shown(MaxAdView.class);
        assertEquals(1, banners.size());
        View container = (View) banners.get(0).getParent();
        // Masking with VERTICAL_GRAVITY_MASK drops any horizontal gravity, so only the bottom
        // placement is compared.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(1, count(1001, AdInst.InstType.AdInstBanner));

        // The controller times the banner by the wall clock, which the looper's clock leaves alone:
        // the show is moved 30 s back, and the next 5 s tick refreshes it.
        Field shownAt = AdCtrl.class.getDeclaredField("lastBannerShowTime");
        shownAt.setAccessible(true);
        shownAt.setLong(MaxAdCtrl.Inst(), System.currentTimeMillis() - 30_000);
        // One 5 s tick after the back-dated show replaces the banner. A different MaxAdView and a
        // second 1001 event prove the refresh.
        idleFor(5_000);
        List<MaxAdView> refreshed = shown(MaxAdView.class);
        assertEquals(1, refreshed.size());
        assertNotSame(banners.get(0), refreshed.get(0));
        assertEquals(2, count(1001, AdInst.InstType.AdInstBanner));

        HelperInterface.hideBanner();
        idle();
        assertTrue(shown(MaxAdView.class).isEmpty());
    }

    @Test
    public void intersByJsonAnswersWhenHiddenAndItsEventsCarryTheScene() throws Exception {
        HelperInterface.showIntersSceneJson("{\"ad_scene\":\"shop\"}");
        idle();
        assertEquals(List.of(INTERS), scripts());
        // Each of these four event codes must carry the ad_scene given in the JSON.
        for (int code : new int[]{1006, 1001, 1008, 1002}) {
            XASdkADEvent ev = event(code, AdInst.InstType.AdInstIntersVideo);
            assertEquals("shop", ev.eventParams.getString("ad_scene"));
        }
        // The revenue is compared with a 1e-9 tolerance for floating-point error.
        assertEquals(0.005, event(1008, AdInst.InstType.AdInstIntersVideo).revenue, 1e-9);
        assertEquals("USD", event(1008, AdInst.InstType.AdInstIntersVideo).revenueCurrency);
    }

    @Test
    public void videoRewardsTheGameAndItsFlagFollowsTheLoad() {
        // The flag is true because the rewarded ad loaded at startup. It turns false after the
        // show until the next 5 s tick reloads the ad.
        assertTrue(HelperInterface.getVideoFlag());
        HelperInterface.showVideoSceneName("revive");
        idle();
        assertEquals(List.of(REWARDED), scripts());
        assertFalse(HelperInterface.getVideoFlag());
        idleFor(5_000);
        assertTrue(HelperInterface.getVideoFlag());
    }

    @Test
    public void intersState1ShowsNativeIntersClosableAfterItsCountdown() {
        HelperInterface.setIntersState(1);
        HelperInterface.showInters();
        idle();
        MaxNativeAdView ad = shown(MaxNativeAdView.class).get(0);
        assertEquals(1, count(1001, AdInst.InstType.AdInstNativeInters));
        // The label reads 3s. The close button is still hidden at 3 s and visible at 4 s.
        assertEquals("3s", ((TextView) ad.findViewById(R.id.delay_time)).getText().toString());
        View close = ad.findViewById(R.id.xa_inters_close_right);
        idleFor(3_000);
        assertFalse(close.isShown());
        idleFor(1_000);
        assertTrue(close.isShown());
        // The game hears nothing until the native interstitial is closed.
        assertTrue(scripts().isEmpty());
        close.performClick();
        idle();
        assertEquals(List.of(INTERS), scripts());
        assertTrue(shown(MaxNativeAdView.class).isEmpty());
    }

    @Test
    public void intersState4WithoutPlainIntersAnswersAtOnce() {
        // With no wait between interstitials for new users, the second show is not held back by
        // timing.
        XASdkAD.Inst().getControl().setTimeIntersShowAfterIntersNewUser(0);
        HelperInterface.showInters();
        idle();
        // The first show's events are dropped, so the check below sees only the state-4 show.
        events.clear();
        HelperInterface.setIntersState(4);
        HelperInterface.showInters();
        idle();
        assertEquals(List.of(INTERS, INTERS), scripts());
        // The state-4 show answers the game at once and fires no ad event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void bannerState1LetsNativeBigTakeTheBannerSlot() {
        HelperInterface.setBannerState(1);
        HelperInterface.showBanner();
        idle();
        assertTrue(shown(MaxAdView.class).isEmpty());
        assertEquals(1, shown(MaxNativeAdView.class).size());
        assertEquals(1, count(1001, AdInst.InstType.AdInstNativeBig));
    }

    @Test
    public void diyShowsAndHidesAndItsFlagFollowsTheLoad() {
        assertTrue(HelperInterface.getDIYFlag());
        HelperInterface.showDIY("{\"pos\":1}");
        idle();
        assertEquals(1, shown(MaxNativeAdView.class).size());
        assertEquals(1, count(1001, AdInst.InstType.AdInstNativeDIY));
        // The flag is false once the ad is shown and true again after the 5 s tick reloads it.
        assertFalse(HelperInterface.getDIYFlag());
        HelperInterface.hideDIY();
        idle();
        assertTrue(shown(MaxNativeAdView.class).isEmpty());
        idleFor(5_000);
        assertTrue(HelperInterface.getDIYFlag());
    }

    @Test
    public void removeAdSkipsBannerAndIntersButNotVideo() {
        HelperInterface.setPayRemoveAd(true);
        HelperInterface.showBanner();
        HelperInterface.showInters();
        HelperInterface.showVideoSceneName("revive");
        idle();
        assertTrue(shown(MaxAdView.class).isEmpty());
        assertEquals(0, count(1001, AdInst.InstType.AdInstIntersVideo));
        // The skipped interstitial still answers the game, while the video shows and rewards.
        assertEquals(List.of(INTERS, REWARDED), scripts());
    }

    @Test
    public void templateNativeIntersLoadsAndShowsWhenNativeIntersRests() {
        XASdkAD.Inst().getControl().setTimeIntersShowAfterIntersNewUser(0);
        HelperInterface.setIntersState(1);
        HelperInterface.showInters();
        idleFor(4_000);
        shown(MaxNativeAdView.class).get(0).findViewById(R.id.xa_inters_close_right).performClick();
        // The 5 s tick lets the template native interstitial load before the second state-1 show.
        idleFor(5_000);
        HelperInterface.setIntersState(1);
        HelperInterface.showInters();
        idle();
        assertEquals(1, count(1001, AdInst.InstType.AdInstNativeTmpInters));
        // The template view closes through xa_inters_close_small, not the right-hand close button.
        shown(MaxNativeAdView.class).get(0).findViewById(R.id.xa_inters_close_small).performClick();
        idle();
        assertEquals(List.of(INTERS, INTERS), scripts());
    }

    @Test
    public void maxIntersShowsAreCounted() {
        HelperInterface.showInters();
        idle();
        // Each MAX interstitial show adds one to the stored INTERS_CLICK_TIMES counter.
        assertEquals(1, StoreUtils.getInt(activity, "INTERS_CLICK_TIMES", 0));
    }

    @Test
    public void maxIntersFailingOfflineIsReplacedByAdMob() {
        HelperInterface.showInters();
        idle();
        // After one show the network is removed, so the next reload fails and the 5 s tick swaps
        // in AdMob's interstitial.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idleFor(5_000);
        assertTrue(MaxAdCtrl.Inst().getInst(AdInst.InstType.AdInstInters) instanceof com.lanmera.sdk.plug.admob.ad.IntersVideoAd);
    }

    private int count(int code, AdInst.InstType type) {
        int n = 0;
        for (Object[] e : events) {
            if ((int) e[0] == code && max((XASdkADEvent) e[1], type)) n++;
        }
        return n;
    }

    private XASdkADEvent event(int code, AdInst.InstType type) {
        for (Object[] e : events) {
            if ((int) e[0] == code && max((XASdkADEvent) e[1], type)) return (XASdkADEvent) e[1];
        }
        throw new AssertionError("no event " + code + " of " + type);
    }

    /**
     * Only max_ad events match, so AdMob events of the same type are ignored.
     */
    private static boolean max(XASdkADEvent ev, AdInst.InstType type) {
        return ev.instType == type && "max_ad".equals(ev.plugName);
    }

    /** Views of a type that are on screen. */
    private <T extends View> List<T> shown(Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    private <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A view that is not shown is skipped with its whole subtree, since none of its children
        // can be shown either.
        if (!view.isShown()) return;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
