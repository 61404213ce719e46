/*
 * Runs the MAX ad flows from a cold start, with each test publishing remote config values, then
 * starting the app, adding an ad event listener and waiting for the fetch through start(). The
 * flows are the app-open ad counted across launches, the switch from new-user to manifest
 * interstitial ids, the handover of MAX ads to AdMob when offline, and cross-promotion cards when
 * no ad loads. Checks read the SDK's logs, the recorded events and the visible views. network()
 * turns connectivity off and back on, keeping the real network info in between.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.sdk.R;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.utils.StoreUtils;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppProcess;
import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MAX flows from the start, with the manifest's plugs and ids and published remote config values
 * (a JSON file, read by the Firebase plug): app-open ad, new-user ids, fallback to AdMob and to
 * cross-promotion.
 */
public class MaxFlowsTest extends AppTestBase {
    /** As a device starts the app's process: the manifest's providers run before the app's onCreate. */
    public static class ProcessApp extends TestApp {
        @Override
        public void onCreate() {
            // Providers start before super.onCreate(), in device order, so whatever they set up
            // exists when the SDK's app code runs.
            AppProcess.startProviders(this);
            super.onCreate();
        }
    }

    // The manifest's interstitial ids.
    private static final String INTER = "8b2e4d6f1a3c5e70";
    /**
     * The interstitial id loaded while ad_user_change_control still counts the user as new.
     */
    private static final String NEW_USER_INTER = "e5a7c9b1d3f60824";
    /**
     * The script sent to the game when an interstitial finishes; scripts() returns these in the
     * order sent.
     */
    private static final String INTERS = "if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }";
    /**
     * The rewarded-video answer; its true argument grants the reward.
     */
    private static final String REWARDED = "if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback(true)}";

    /**
     * Every (code, event) pair the listener receives; count() filters these by code and plug name.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * The active network saved by network(false) and restored by network(true). It stays null
     * until the first offline call.
     */
    private NetworkInfo savedNetwork;

    /** Each test starts the app itself, once its published values and device are in place. */
    @Override
    public void startApp() {
    }

    /** Starts the app with these published remote config values and waits for the fetch. */
    private void start(String published) throws Exception {
        // Publishing must come before super.startApp(), since the Firebase plug reads the file
        // during startup.
        publish(published);
        super.startApp();
        // The listener is added after the app has started, so events fired during startup itself
        // are not recorded.
        XASdkAD.Inst().addListener((code, ev) -> events.add(new Object[]{code, ev}));
        // Blocks until the fetch answers, so each test sees its published values applied.
        awaitFetch();
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the offline call saves the current info. Calling network(true) first would restore
        // null and leave the device offline.
        if (!on) savedNetwork = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? savedNetwork : null);
    }

    // ---- app-open ad

    @Test
    @Config(application = ProcessApp.class)
    public void appOpenAdShowsFromTheSecondLaunchAndWhenTheAppComesBack() throws Exception {
        // With the value 2, the first launch shows no app-open ad, even after a trip to the
        // background and back.
        start("{\"open_splash_ad_num\":\"2\"}");
        backgroundAndForeground();
        assertEquals(0, appOpenShows());

        // The player leaves the game and opens it again; the process lives on.
        controller.pause().stop().destroy();
        // A new activity in the same process counts as the next launch. The ad shows there once,
        // and again after the following background and foreground.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(1, appOpenShows());
        backgroundAndForeground();
        assertEquals(2, appOpenShows());
    }

    @Test
    public void appOpenAdNumberZeroShowsNone() throws Exception {
        // Four launches are already stored, so this start raises the count to 5, as the asserted
        // log line shows. Even so, the value 0 allows no show.
        StoreUtils.putlong(RuntimeEnvironment.getApplication(), "app_open_num", 4);
        start("{\"open_splash_ad_num\":\"0\"}");
        assertTrue(logs("XaSdk-AppOpenManager").contains("app_open_num:5 HowTimesShow:0"));
        assertEquals(0, appOpenShows());
    }

    private void backgroundAndForeground() {
        controller.pause().stop();
        // The looper clock moves 1 s while the activity is stopped, so the return is a full
        // background and foreground cycle.
        idleFor(1_000);
        controller.restart().resume();
        idle();
    }

    private long appOpenShows() {
        // One onAdDisplayed log line is written per app-open ad shown.
        return logs("XaSdk-AppOpenManager").stream().filter("onAdDisplayed"::equals).count();
    }

    // ---- new-user ids

    private static String changeControl(String value) {
        // The two time_intersshow intervals are 0, so a second interstitial can follow the first
        // at once. Only the change-control value differs between tests.
        return "{\"ad_user_change_control\":\"" + value + "\",\"time_intersshow_after_inters_newuser\":\"0\","
                + "\"time_intersshow_after_inters_olduser\":\"0\",\"ad_control_inst_show_space\":\"5=0\"}";
    }

    /** Shows the MAX interstitial (state 4) and lets the next tick load the following one. */
    private void showMaxInters() {
        HelperInterface.setIntersState(4);
        HelperInterface.showInters();
        idle();
        idleFor(5_000);
    }

    /** Ids the MAX interstitial loaded, in order; the first load may come before the remote config. */
    private List<String> intersLoads() {
        List<String> out = new ArrayList<>();
        // 24 is the length of the prefix "IntersVideoAd load id : ", so substring(24) leaves just
        // the id.
        for (String m : logs("XASDK-ctl")) if (m.startsWith("IntersVideoAd load id : ")) out.add(m.substring(24));
        return out;
    }

    @Test
    public void newUserIntersIdLoadsUntilShownTwiceThenTheMetaId() throws Exception {
        start(changeControl("1;2;0;0;0;0"));
        showMaxInters();
        showMaxInters();
        assertEquals(List.of(INTERS, INTERS), scripts());
        // Index 0 is skipped because that load may precede the remote config. The next two loads
        // are the new-user id and then, after the second show, the manifest id.
        assertEquals(List.of(NEW_USER_INTER, INTER), intersLoads().subList(1, 3));
    }

    @Test
    public void condition2CountsLoginDaysNotShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StoreUtils.putInt(app, "LOGIN_DAY", 1);
        // A last login 24 h earlier makes this launch the next login day, so LOGIN_DAY should move
        // from 1 to 2.
        StoreUtils.putlong(app, "LAST_LOGIN_DATE", System.currentTimeMillis() - 86_400_000L);
        // Five shows are already counted, so the show below makes six.
        StoreUtils.putInt(app, "INTERS_CLICK_TIMES", 5);
        start(changeControl("2;3;0;0;0;0"));
        showMaxInters();
        // Login day 2 of 3: new ids still, after 6 counted shows.
        assertEquals(NEW_USER_INTER, intersLoads().get(1));
    }

    @Test
    public void malformedChangeControlKeepsTheMetaIds() throws Exception {
        // The trailing x makes the value unparsable, so the reload keeps the manifest id.
        start(changeControl("1;2;0;0;0;x"));
        showMaxInters();
        assertEquals(INTER, intersLoads().get(1));
    }

    // ---- fallback to AdMob

    @Test
    public void offlineMaxHandsItsAdsToAdmobWhichServesOnceOnline() throws Exception {
        // The device goes offline before start, so MAX's first loads fail with AppLovin's network
        // error.
        network(false);
        start("{}");
        // The AppLovin network message: the failed interstitial and video get AdMob replacements.
        MaxAdCtrl max = MaxAdCtrl.Inst();
        assertTrue(max.getInst(AdInst.InstType.AdInstInters) instanceof com.lanmera.sdk.plug.admob.ad.IntersVideoAd);
        assertTrue(videoAd(max) instanceof com.lanmera.sdk.plug.admob.ad.RewardAd);

        // The next failed load stops MAX loading and hands the ads to the AdMob controller.
        idleFor(5_000);
        // This snapshot of max_ad code-1005 events is taken after the next failure. 30 s more must
        // add none, which shows MAX has stopped loading.
        long maxLoads = count(1005, "max_ad");
        idleFor(30_000);
        assertEquals(maxLoads, count(1005, "max_ad"));

        // Online again: the game's flag query restarts the loads that failed offline.
        network(true);
        // The first query is false because nothing has loaded yet. After the 5 s tick the AdMob
        // interstitial is ready.
        assertFalse(HelperInterface.getIntersFlag());
        idleFor(5_000);
        assertTrue(HelperInterface.getIntersFlag());
        HelperInterface.setIntersState(2);
        HelperInterface.showInters();
        idle();
        assertEquals(List.of(INTERS), scripts());
        // Code 1001 counts once for admob_ad and never for max_ad, so the AdMob replacement served
        // this show.
        assertEquals(1, count(1001, "admob_ad"));
        assertEquals(0, count(1001, "max_ad"));
    }

    @Test
    public void remoteConfigArrivingAfterTheAdmobReplacementKeepsIt() throws Exception {
        // The fetch lands only after AppLovin's network message has had the MAX ads replaced.
        network(false);
        // A named pipe is used as the remote config file. Reading it blocks until something is
        // written, which holds the fetch back until after the replacement.
        File fifo = new File(System.getProperty("java.io.tmpdir"), "remoteconfig-" + System.nanoTime());
        // This needs a mkfifo command on the host. waitFor() makes sure the pipe exists before the
        // property points at it.
        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        fifo.deleteOnExit();
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, fifo.getPath());
        // start() is bypassed, since it would publish a file and wait for the fetch.
        super.startApp();
        assertTrue(MaxAdCtrl.Inst().getInst(AdInst.InstType.AdInstInters) instanceof com.lanmera.sdk.plug.admob.ad.IntersVideoAd);

        // Files.write opens, writes and closes the pipe, which releases the blocked read and ends
        // its input.
        Files.write(fifo.toPath(), "{\"ad_user_change_control\":\"1;2;0;0;0;0\"}".getBytes(StandardCharsets.UTF_8));
        awaitFetch();
        assertTrue(MaxAdCtrl.Inst().getInst(AdInst.InstType.AdInstInters) instanceof com.lanmera.sdk.plug.admob.ad.IntersVideoAd);
        assertTrue(videoAd(MaxAdCtrl.Inst()) instanceof com.lanmera.sdk.plug.admob.ad.RewardAd);
    }

    /**
     * The video slot is a non-public AdCtrl field, read by reflection. getDeclaredField throws if
     * the field is renamed.
     */
    private static AdInst videoAd(AdCtrl ctrl) throws ReflectiveOperationException {
        Field f = AdCtrl.class.getDeclaredField("videoAd");
        f.setAccessible(true);
        return (AdInst) f.get(ctrl);
    }

    private long count(int code, String plug) {
        // Both the code and the plug name must match. Each event object is cast to XASdkADEvent.
        return events.stream().filter(e -> (int) e[0] == code && plug.equals(((XASdkADEvent) e[1]).plugName)).count();
    }

    // ---- cross-promotion

    @Test
    public void withNoAdCrossPromotionShowsTheBestAppNotInstalledAndPingsItsTracking() throws Exception {
        // The list is synchronized because the server's handler threads add hits while the test
        // thread reads them.
        List<String> hits = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the OS pick a free port. Every request is recorded and answered 404, so the
        // icon downloads fail and the card shows its placeholder.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Beat Car has the top interstitial CPM (3.0), but it gets installed below. The banner
            // CPMs 3.0, 1.1 and 1.0 decide the banner pick.
            JSONArray apps = new JSONArray()
                    .put(app(base, "com.candle.beatcar", 3.0, 3.0, "Beat Car:\\ndrive", "4.1"))
                    .put(app(base, "com.lanmera.sonicdancer", 2.0, 1.1, "Sonic Dancer:\\nbeat game", "4.6"))
                    .put(app(base, "com.candle.magic_piano", 1.9, 1.0, "Magic Piano:\\npiano tiles", "4.8"));
            Application app = RuntimeEnvironment.getApplication();
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            // Once installed, Beat Car is no longer a candidate.
            pm.installPackage(packageInfo("com.candle.beatcar"));
            // A Play Store activity that handles market: VIEW intents lets the install button's
            // link resolve and be recorded as started.
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            pm.addActivityIfNotPresent(store);
            IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
            market.addCategory(Intent.CATEGORY_DEFAULT);
            market.addDataScheme("market");
            pm.addIntentFilterForActivity(store, market);
            // With the device offline, no ad network loads, so cross-promotion takes the slots.
            network(false);
            start(new JSONObject().put("Direct_sold_resources", apps.toString()).toString());

            // Beat Car pays most but is installed: Sonic Dancer (2.0) wins the interstitial card.
            HelperInterface.showInters();
            idle();
            assertCard("Sonic Dancer:", "beat game", "4.6", R.mipmap.sonicdancer_icon);
            only(R.id.recommend_close_btn).performClick();
            // Closing removes the card, so no title view stays visible.
            assertTrue(visible(R.id.xa_title).isEmpty());

            // Shown once, Sonic Dancer's banner score is 1.1 × 0.9 = 0.99: Magic Piano (1.0) wins.
            HelperInterface.showBanner();
            idle();
            assertCard("Magic Piano:", "piano tiles", "4.8", R.mipmap.magic_piano_icon);
            only(R.id.recommend_install_btn).performClick();
            assertTrue(visible(R.id.xa_title).isEmpty());
            // The install button opens Magic Piano's market link, which is read from the
            // application's started activities.
            assertEquals("market://details?id=com.candle.magic_piano", shadowOf(app).getNextStartedActivity().getDataString());

            HelperInterface.showVideo();
            idle();
            // The video slot gets no card, and the game is answered at once with the true reward
            // callback.
            assertEquals(List.of(REWARDED), scripts());

            // The tracking URLs end in "?", and each hit carries an empty tenjin_parameter_0 and
            // the package as site_id.
            String query = "?tenjin_parameter_0=&site_id=";
            for (String hit : new String[]{"/impression/sonicdancer" + query + "com.lanmera.sonicdancer",
                    "/impression/magic_piano" + query + "com.candle.magic_piano", "/click/magic_piano" + query + "com.candle.magic_piano"}) {
                // Pings arrive from other threads, so each expected hit is polled for up to 100
                // waits of 50 ms.
                for (int i = 0; i < 100 && !hits.contains(hit); i++) settle(50);
                assertTrue(hit + " in " + hits, hits.contains(hit));
            }
            // The installed app never shows, so none of its tracking URLs are hit.
            assertTrue(hits.stream().noneMatch(h -> h.contains("beatcar")));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** A launch starts the day's cross-promotion count afresh; a title without a subtitle still shows. */
    @Test
    public void crossPromotionCountStartsAfreshAtLaunchAndTakesATitleWithoutSubtitle() throws Exception {
        StoreUtils.putInt(RuntimeEnvironment.getApplication(), "TODAY_SHOW_TIME", 10);
        network(false);
        // No server is started for port 9, so the icon download fails and the placeholder shows.
        JSONArray apps = new JSONArray().put(app("http://127.0.0.1:9", "com.lanmera.sonicdancer", 2.0, 1.0, "Sonic Dancer", "4.6"));
        start(new JSONObject().put("Direct_sold_resources", apps.toString()).toString());
        HelperInterface.showInters();
        idle();
        // The title has no backslash-n, so it fills the title view and the subtitle stays empty.
        assertCard("Sonic Dancer", "", "4.6", R.mipmap.sonicdancer_icon);
    }

    private static JSONObject app(String base, String pkg, double interCpm, double bannerCpm, String title, String ratings) throws Exception {
        // The last package segment names the tracking and image paths; for example,
        // com.candle.magic_piano gives /impression/magic_piano?.
        String name = pkg.substring(pkg.lastIndexOf('.') + 1);
        // The title is pasted raw into a JSON string under "en", so a caller's backslash-n becomes
        // a newline once parsed, which splits the title from the subtitle.
        return new JSONObject().put("package_name", pkg).put("inter_cpm", interCpm).put("banner_cpm", bannerCpm)
                .put("impression_tracking_url", base + "/impression/" + name + "?")
                .put("click_tracking_url", base + "/click/" + name + "?")
                .put("target_channel_url", "https://play.google.com/store/apps/details?id=")
                .put("package_info", new JSONObject().put("icon_url", base + "/icon/" + name).put("picture_url", base + "/picture/" + name)
                        .put("ratings", ratings).put("downloads", "1M+").put("title", "{\"en\":\"" + title + "\"}").put("short_des", name));
    }

    private static PackageInfo packageInfo(String pkg) {
        // Only the package names are set, which is enough for the shadow package manager to list
        // the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /** The one card on screen shows this app, with its placeholder icon once the icon URL fails. */
    private void assertCard(String title, String subtitle, String ratings, int icon) throws InterruptedException {
        assertEquals(title, ((TextView) only(R.id.xa_title)).getText().toString());
        assertEquals(subtitle, ((TextView) only(R.id.xa_subtitle)).getText().toString());
        assertEquals(ratings, ((TextView) only(R.id.xa_ratings)).getText().toString());
        ImageView image = (ImageView) only(R.id.xa_icon_img);
        // The icon is set only after its download fails off the main thread, so this polls until a
        // drawable appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) settle(50);
        // getCreatedFromResId names the resource the drawable was built from, which proves the
        // placeholder was used rather than a downloaded image.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private View only(int id) {
        List<View> views = visible(id);
        // Exactly one visible view may have this id, so stacked cards fail the check.
        assertEquals(1, views.size());
        return views.get(0);
    }
}
