/*
 * Drives the EAS tracking plug and reads what reached the data agent from its log lines. Game
 * events are checked for lowercased keys, the added report level and the level filter, and events
 * reported before the agent's init must be sent right after "init success". Ad events are
 * dispatched straight into XASdkAD to check their sdk_ad lines, and repeated revenue events to
 * check the stored total that is sent and reset once it reaches its target.
 */
package com.lanmera.sdk.plug.eas;

import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.utils.StoreUtils;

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
 * EAS tracking from the start: events, the level filter, the queue before init, ad events and
 * the revenue total, as the agent's log shows them.
 */
@Config(application = EASPlugTest.App.class)
public class EASPlugTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.eas.EASPlug");
        }
    }

    /** The game reports before the agent's init has answered. */
    public static class EarlyApp extends App {
        @Override
        public void onCreate() {
            super.onCreate();
            // These run before the agent has answered init; the level 5 event should be dropped by
            // the level filter while the two at 10 keep their order.
            HelperInterface.reportEvent(10, "early_a", "{\"N\":1}");
            HelperInterface.reportEvent(5, "early_low", "{\"N\":0}");
            HelperInterface.reportEvent(10, "early_b", "{\"N\":2}");
        }
    }

    /** What reached the agent, in order, without the "track"-free lines. */
    private List<String> tracked() {
        List<String> out = new ArrayList<>();
        for (String line : logs("YFDataAgent")) {
            // Six characters is the length of "track ", leaving the event name and its properties.
            if (line.startsWith("track ")) out.add(line.substring(6));
        }
        return out;
    }

    @Test
    public void reportEventReachesAgentWithLowercasedKeysAndLevel() {
        HelperInterface.reportEvent("Level_Win", "{\"Level\":3}");
        // The name keeps its case, property keys are lowercased, and xa_report_level 6 is added.
        assertEquals(Arrays.asList("Level_Win {\"level\":3,\"xa_report_level\":6}"), tracked());
    }

    @Test
    public void levelBelowControlIsDroppedAboveGoesOut() {
        HelperInterface.reportEvent(5, "Level_Win", "{\"Level\":5}");
        HelperInterface.reportEvent(10, "Level_Win", "{\"Level\":10}");
        // The event at level 5 is dropped and the one at 10 goes out; the added property still
        // reads 6.
        assertEquals(Arrays.asList("Level_Win {\"level\":10,\"xa_report_level\":6}"), tracked());
    }

    @Test
    public void badJsonAndEmptyNameReportNothing() {
        HelperInterface.reportEvent("x", "not json");
        HelperInterface.reportEvent("", "{\"a\":1}");
        // A user property that is not JSON must not produce a user set line either.
        HelperInterface.setUserProperty("oops");
        assertEquals(0, tracked().size());
        assertTrue(logs("XASdk-EAS").stream().noneMatch(line -> line.startsWith("track user set")));
    }

    @Test
    @Config(application = EarlyApp.class)
    public void eventsBeforeInitAreSentAfterItInOrderAtTheirLevel() {
        List<String> agent = logs("YFDataAgent");
        int init = agent.indexOf("init success");
        assertTrue(init >= 0);
        // The queued events must be the two lines right after init, in the order reported.
        assertEquals("track early_a {\"n\":1,\"xa_report_level\":6}", agent.get(init + 1));
        assertEquals("track early_b {\"n\":2,\"xa_report_level\":6}", agent.get(init + 2));
    }

    private XASdkADEvent adEvent(double revenue) throws Exception {
        XASdkADEvent ev = new XASdkADEvent();
        ev.type = AdInst.AdType.AdTypeInters;
        ev.instType = AdInst.InstType.AdInstInters;
        ev.plugName = "max_ad";
        ev.revenue = revenue;
        ev.eventParams = new JSONObject("{\"Scene\":\"revive\"}");
        return ev;
    }

    @Test
    public void adEventsBecomeSdkAdWithTheirAction() throws Exception {
        // At this report level six codes go in and five sdk_ad lines come out, each with the
        // lowercased scene, ad type inters and an action.
        XASdkAD.Inst().getControl().setEventReportLevel(2L);
        for (int code : new int[]{1006, 1007, 1001, 1002, 1008, 1009}) {
            XASdkAD.Inst().dispatchEvent(code, adEvent(0.001));
        }
        List<String> actions = new ArrayList<>();
        for (String t : tracked()) {
            assertTrue(t, t.startsWith("sdk_ad "));
            // Seven characters skip "sdk_ad " to reach the JSON properties.
            JSONObject kv = new JSONObject(t.substring(7));
            assertEquals("revive", kv.getString("scene"));
            assertEquals("inters", kv.getString("ad_type"));
            actions.add(kv.getString("ad_action"));
        }
        assertEquals(Arrays.asList("try", "load_success", "play", "hide", "revenue"), actions);
    }

    @Test
    public void revenueAddsUpAndIsSentOnceItReachesTheTarget() throws Exception {
        XASdkAD.Inst().getControl().setEventReportLevel(5L);
        XASdkAD.Inst().dispatchEvent(1008, adEvent(0.002));
        XASdkAD.Inst().dispatchEvent(1008, adEvent(0.002));
        assertEquals(0.004f, StoreUtils.getFloat(XASdk.Inst().getContext(), "TRACK_COUNT_REVENUE", 0f), 1e-6);
        // Each revenue event gives one tracked line; at 0.004 the total is below its target, so it
        // is only stored.
        assertEquals(2, tracked().size());

        XASdkAD.Inst().dispatchEvent(1008, adEvent(0.002));
        List<String> t = tracked();
        assertEquals(4, t.size());
        // The third event raises the total to 0.006, which adds a fourth line with count_revenue
        // 0.006, and the stored total goes back to 0.
        assertEquals(0.006, new JSONObject(t.get(3).substring(7)).getDouble("count_revenue"), 1e-6);
        assertEquals(0f, StoreUtils.getFloat(XASdk.Inst().getContext(), "TRACK_COUNT_REVENUE", 0f), 0);
    }

    @Test
    public void userPropertyReachesAgentAndStartSetsChannelAndRegisterTime() {
        List<String> start = logs("YFDataAgent");
        assertTrue(start.contains("super properties {\"Channel\":\"google_play\"}"));
        assertTrue(start.contains("user set {\"Channel\":\"google_play\"}"));
        // At start Channel is set as a super property and a user property, and RegisterTime is set
        // once as a date and time string.
        assertTrue(start.stream().anyMatch(l -> l.matches("user set once \\{\"RegisterTime\":\"\\d{4}-\\d\\d-\\d\\d [\\d:.]+\"\\}")));

        HelperInterface.setUserProperty("{\"vip\":1}");
        List<String> after = logs("YFDataAgent");
        // The newest agent line must be the user set with the given JSON.
        assertEquals("user set {\"vip\":1}", after.get(after.size() - 1));
    }
}
