/*
 * Drives the Firebase plug with its remote config values read from a file, so each test writes the
 * published values first and starts the app itself. Tests check how values answer the game's
 * requests, which ones reach the ad control, how a failed or hung fetch is answered, and how
 * analytics events, ad revenue and ParamsUtils take values. Answers are counted from the callback
 * scripts the game receives and analytics from the logged events.
 */
package com.lanmera.sdk.plug.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADControl;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.utils.StoreUtils;
import com.sdk.utils.ParamsUtils;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Firebase plug from the start; the published remote config values are temp JSON files.
 */
@Config(application = FirebasePlugTest.App.class)
public class FirebasePlugTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.firebase.FirebasePlug");
        }
    }

    private static final String TAG = "XASdk-Firebase";
    /**
     * Store key of the running ad revenue total kept between events.
     */
    private static final String REVENUE_KEY = "XASdkAdControl.mRevenueFlag";

    /** Each test starts the app itself, once its published values are in place. */
    @Override
    public void startApp() {
    }

    /** Starts the app with these published values (a JSON file), or with none when null. */
    private void start(String published) throws Exception {
        // The values must be in place before the start, since the fetch begins with the app, as
        // the failure log right after start shows.
        publish(published);
        super.startApp();
    }

    private long answers() {
        // Counts remote config callbacks, so a test can prove a request was answered exactly once.
        return scripts().stream().filter(s -> s.contains("XAAndroidReqRemoteConfigCallback()")).count();
    }

    private List<String> events(String name) {
        // The space after the name keeps a name from matching a longer one it prefixes.
        return logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent: " + name + " ")).toList();
    }

    @Test
    public void publishedValuesAnswerTheGame() throws Exception {
        String soldControl = "{\"DAY\":2,\"NUM_failload\":3,\"NUM_showlimited\":4,\"NUM_showtime\":5}";
        start(new JSONObject().put("Direct_sold_control", soldControl).put("isshow_inters", "false")
                .put("time_intersshow_after_reward", "30").toString());
        HelperInterface.reqRemoteConfig();
        awaitFetch();
        assertEquals(1, answers());
        assertEquals("false", HelperInterface.getRemoteConfig("isshow_inters"));
        // A missing key reads as an empty string.
        assertEquals("", HelperInterface.getRemoteConfig("no_such_key"));
        JSONObject all = new JSONObject(HelperInterface.getAllRemoteConfig());
        assertEquals(soldControl, all.get("Direct_sold_control"));
        assertEquals("30", all.get("time_intersshow_after_reward"));
        // isshow_banner was never published yet reads "true", so the set merges defaults with
        // published values.
        assertEquals("true", all.get("isshow_banner"));
    }

    @Test
    public void fetchedValuesReachTheAdControl() throws Exception {
        start("{\"isshow_inters\":\"false\",\"time_intersshow_after_reward\":\"30\","
                + "\"ad_control_inst_enables\":\"1;4\",\"ad_control_inst_show_space\":\"4=20\"}");
        awaitFetch();
        HelperInterface.showInters();
        idle();
        // With isshow_inters false the interstitial call still answers the game at once.
        assertTrue(scripts().contains("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }"));
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertFalse(control.getIntersEnable());
        Field afterReward = XASdkADControl.class.getDeclaredField("timeIntersShowAfterReward");
        afterReward.setAccessible(true);
        // The 30 seconds given are held as 30000 ms.
        assertEquals(30000L, afterReward.get(control));
        assertTrue(control.checkInstEnable(AdInst.InstType.AdInstBanner));
        assertTrue(control.checkInstEnable(AdInst.InstType.AdInstInters));
        // The list "1;4" leaves banner and interstitial enabled but not the interstitial video.
        assertFalse(control.checkInstEnable(AdInst.InstType.AdInstIntersVideo));
        // The 20 of "4=20" comes back as 20000 ms for the interstitial.
        assertEquals(20000, control.getInstShowSpace(AdInst.InstType.AdInstInters));
    }

    /** A padded part is read, an unreadable one skipped, and the other values still arrive. */
    @Test
    public void malformedInstListsKeepTheOtherValues() throws Exception {
        // "1; 4" is padded after the separator; "5" has no value and "6=x" no number.
        start("{\"isshow_inters\":\"false\",\"ad_control_inst_enables\":\"1; 4\",\"ad_control_inst_show_space\":\"4=20;5;6=x\"}");
        HelperInterface.reqRemoteConfig();
        awaitFetch();
        assertEquals(1, answers());
        assertEquals("false", HelperInterface.getRemoteConfig("isshow_inters"));
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertTrue(control.checkInstEnable(AdInst.InstType.AdInstInters));
        assertFalse(control.checkInstEnable(AdInst.InstType.AdInstIntersVideo));
        // The readable pair 4=20 still applies after the bad pairs are skipped.
        assertEquals(20000, control.getInstShowSpace(AdInst.InstType.AdInstInters));
    }

    @Test
    public void withoutPublishedValuesTheFetchFailsAndDefaultsHold() throws Exception {
        start(null);
        // With no file the fetch fails during start and the failure is logged before any request.
        assertTrue(logs(TAG).stream().anyMatch(m -> m.startsWith("Config params onFailure: ")));
        HelperInterface.reqRemoteConfig();
        // The request is answered straight away with an empty set.
        assertEquals(1, answers());
        assertEquals("{}", HelperInterface.getAllRemoteConfig());
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertTrue(control.getBannerEnable() && control.getIntersEnable() && control.getVideoEnable());
    }

    @Test
    public void aRequestWaitingOnAFetchThatHangsIsAnsweredAfterEightSeconds() throws Exception {
        File fifo = new File(System.getProperty("java.io.tmpdir"), "remoteconfig-" + System.nanoTime());
        // A named pipe blocks its reader until data is written, so the fetch hangs.
        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        fifo.deleteOnExit();
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, fifo.getPath());
        super.startApp();
        HelperInterface.reqRemoteConfig();
        idleFor(7900);
        assertEquals(0, answers());
        idleFor(100);
        // No answer at 7900 ms and one at 8000 ms, so a waiting request is answered without values
        // after 8 seconds.
        assertEquals(1, answers());
        assertEquals("{}", HelperInterface.getAllRemoteConfig());

        // The published values come late; they still land, and the request is not answered twice.
        Files.write(fifo.toPath(), "{\"isshow_inters\":\"false\"}".getBytes(StandardCharsets.UTF_8));
        awaitFetch();
        assertEquals("false", HelperInterface.getRemoteConfig("isshow_inters"));
        // The late value lands, yet the answer count stays at 1.
        assertEquals(1, answers());
    }

    @Test
    public void reportEventLogsStringsAndNumbersOnly() throws Exception {
        start(null);
        HelperInterface.reportEvent("level_win", "{\"level\":3,\"name\":\"a\",\"ok\":true}");
        List<String> logged = events("level_win");
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("level=3"));
        assertTrue(logged.get(0).contains("name=a"));
        // Numbers and strings reach the event; the boolean is left out.
        assertFalse(logged.get(0).contains("ok"));
    }

    @Test
    public void revenueAddsUpUntilHalfACentIsLogged() throws Exception {
        start(null);
        XASdkADEvent paid = new XASdkADEvent();
        paid.adChannel = "AppLovin";
        paid.displayName = "INTER";
        paid.adIdea = "inters_unit";
        paid.revenue = 0.003;
        XASdkAD.Inst().dispatchEvent(1008, paid);
        assertEquals(0.003f, StoreUtils.getFloat(XASdk.Inst().getContext(), REVENUE_KEY, -1), 1e-7);
        // 0.003 alone is below the target, so it is only stored.
        assertEquals(0, events("Ad_Impression_Revenue").size());

        paid.revenue = 0.0025;
        XASdkAD.Inst().dispatchEvent(1008, paid);
        List<String> logged = events("Ad_Impression_Revenue");
        assertEquals(1, logged.size());
        String value = logged.get(0).replaceAll(".*value=([0-9.E-]+).*", "$1");
        // 0.003 + 0.0025 = 0.0055 is logged as one Ad_Impression_Revenue value and the total
        // resets to 0, so the target lies above 0.003 and at or below 0.0055.
        assertEquals(0.0055, Double.parseDouble(value), 1e-6);
        assertEquals(0f, StoreUtils.getFloat(XASdk.Inst().getContext(), REVENUE_KEY, -1), 0);
    }

    @Test
    public void gaidPropertyIsSetAndTokenLogged() throws Exception {
        start(null);
        // Polls up to 100 times, 50 ms each, until the gaid line appears.
        for (int i = 0; i < 100 && !logs(TAG).contains("gaid: {\"gaid\":\"\"}"); i++) settle(50);
        assertTrue(logs(TAG).contains("gaid: {\"gaid\":\"\"}"));
        // A non-empty token must be logged as well.
        assertTrue(logs(TAG).stream().anyMatch(m -> m.matches("Token: \\S+")));
    }

    @Test
    public void paramsUtilsTakesTypedValuesOfKnownKeysOnly() throws Exception {
        start("{\"time_intersshow_after_reward\":\"45\",\"isshow_inters\":\"false\",\"num_intersshow_newuser\":\"x\","
                + "\"isshow_appopen\":\"true\",\"other\":\"1\"}");
        awaitFetch();
        ParamsUtils.setRemoteConfig(FirebaseRemoteConfig.getInstance().getAll());
        assertEquals(Integer.valueOf(45), ParamsUtils.getParamValue(ParamsUtils.TIME_INTERSSHOW_AFTER_REWARD));
        assertEquals(Boolean.FALSE, ParamsUtils.getParamValue(ParamsUtils.ISSHOW_INTERS));
        // A number key published as "x" falls to 0.
        assertEquals(Integer.valueOf(0), ParamsUtils.getParamValue(ParamsUtils.NUM_INTERSSHOW_NEWUSER));
        assertFalse(ParamsUtils.remoteConfigMap.containsKey(ParamsUtils.ISSHOW_APPOPEN));
        // isshow_appopen was published as "true" yet is not kept, nor is the unknown key "other".
        assertFalse(ParamsUtils.remoteConfigMap.containsKey("other"));
    }
}
