/*
 * Forwards SDK analytics and ad events to YFDataAgent. attachBaseContext registers a report plug,
 * so custom events from XASdk reach track. Events tracked before YFDataAgent reports a successful
 * init are queued in trackCache and replayed once it succeeds. track lowercases the keys and drops
 * any event whose level is below the ad control's event report level. It tags each event it keeps
 * with that level and with the latest ad_control snapshot from remote config. onActivityCreate
 * subscribes to ad events, maps each event code to an action name and a level, and adds ad revenue
 * to a persisted total until that total reaches a threshold.
 */
package com.lanmera.sdk.plug.eas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.ISdkADListener;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计插件
 */
public class EASPlug implements IPlug {

    private static final String TAG = "XASdk-EAS";
    private String CHANNEL;
    /**
     * Running revenue total; trackCountRevenue reloads it from storage on each call, so this field
     * only mirrors the last value it computed.
     */
    private double count = 0f;

    /**
     * Set only by the YFDataAgent init success callback; while it is false, track queues events
     * instead of sending them.
     */
    private boolean isInit = false;

    /**
     * Positional array of ad-control values rebuilt by setCtlJson; it stays null until the first
     * remote config callback arrives.
     */
    private JSONArray ctlJson = null;

    /**
     * A queued event; obj already has lowercase keys because track lowercases them before
     * queueing.
     */
    class TrackObj{
        int level;
        String name;
        JSONObject obj;

        TrackObj(int level, String name, JSONObject obj){
            this.level = level;
            this.name = name;
            this.obj = obj;
        }
    }

    /**
     * Events queued before init. On replay each one is filtered at the level it was queued with.
     */
    private List<TrackObj> trackCache = new ArrayList<>();

    @Override
    public String getName() {
        return "eas";
    }

    /**
     * Only the "track" call is handled: args[0] must be a String and args[1] a JSONObject,
     * otherwise the casts throw. Calls with fewer than two args are ignored, and every call
     * returns null.
     */
    @Override
    public Object plugCall(String name, Object... args) {
        if(name.compareTo("track") == 0){
            if(args.length < 2)
                return null;

            track((String)args[0], (JSONObject) args[1]);
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
        XASdk.Inst().addReportPlug(new IReportPlug() {
            @Override
            public void customEvent(String name, JSONObject kv) {
                // Events without a level go through track(name, kv) and get the default level 5.
                track(name, kv);
            }

            @Override
            public void setUserProperty(JSONObject kv) {
                // User properties skip the init queue and the level filter and go straight to
                // YFDataAgent; kv must not be null because toString is called on it.
                YFDataAgent.trackUserSet(kv.toString());
                Log.d(TAG, "track user set: " + kv);
            }

            @Override
            public void customEvent(int level, String name, JSONObject kv) {
                track(level, name, kv);
            }
        });
    }

    private void setCtlJson(JSONObject object){
        if(object == null){
            return;
        }

        try {
            // The old array is replaced before parsing, so if a getter throws because a value has
            // the wrong type, ctlJson is left as an empty array.
            ctlJson = new JSONArray();
            long time_intersshow_after_reward = 60;
            long time_intersshow_after_inters_newuser = 10; // 新用户插屏展示后多久展示插屏的时间
            long time_intersshow_after_inters_olduser = 10; // 老用户插屏展示后多久展示插屏的时间
            boolean isshow_banner = true;
            boolean isshow_inters = true; // 插屏展示控制,默认展示插屏
            boolean isshow_video = true;
            boolean isreport_ad_event = true; // 是否上报广告事件
            long num_intersshow_newuser = 0;
            String ad_control_inst_enables = "";
            String ad_control_inst_show_space = "";
            String admob_inter_video_ad_pos_id = ""; // 视频插屏广告 广告位
            String admob_video_ad_pos_id = ""; // 视频广告 广告位
            long event_report_level = 6; // 事件上报控制
            long num_intersshow_olduser = 0;
            boolean inters_ad_click_close = false; // 点击插屏广告按钮后，是否自动关闭插屏广告
            long open_splash_ad_num = 0;
            String ad_native_inters_style = "3;1;1;1";
            String ad_user_change_control = "0;0;0;0;0;0";

            // Each key missing from the remote config keeps the default assigned above.
            if(object.has("time_intersshow_after_reward"))
                time_intersshow_after_reward = object.getLong("time_intersshow_after_reward");

            if(object.has("time_intersshow_after_inters_newuser"))
                time_intersshow_after_inters_newuser = object.getLong("time_intersshow_after_inters_newuser");

            if(object.has("time_intersshow_after_inters_olduser"))
                time_intersshow_after_inters_olduser = object.getLong("time_intersshow_after_inters_olduser");

            if(object.has("isshow_banner"))
                isshow_banner = object.getBoolean("isshow_banner");

            if(object.has("isshow_inters"))
                isshow_inters = object.getBoolean("isshow_inters");

            if(object.has("isshow_video"))
                isshow_video = object.getBoolean("isshow_video");

            if(object.has("isreport_ad_event"))
                isreport_ad_event = object.getBoolean("isreport_ad_event");

            if(object.has("num_intersshow_newuser"))
                num_intersshow_newuser = object.getLong("num_intersshow_newuser");

            if(object.has("ad_control_inst_enables"))
                ad_control_inst_enables = object.getString("ad_control_inst_enables");

            if(object.has("ad_control_inst_show_space"))
                ad_control_inst_show_space = object.getString("ad_control_inst_show_space");

            if(object.has("admob_inter_video_ad_pos_id"))
                admob_inter_video_ad_pos_id = object.getString("admob_inter_video_ad_pos_id");

            if(object.has("admob_video_ad_pos_id"))
                admob_video_ad_pos_id = object.getString("admob_video_ad_pos_id");

            if(object.has("event_report_level"))
                event_report_level = object.getLong("event_report_level");

            if(object.has("num_intersshow_olduser"))
                num_intersshow_olduser = object.getLong("num_intersshow_olduser");

            if(object.has("inters_ad_click_close"))
                inters_ad_click_close = object.getBoolean("inters_ad_click_close");

            if(object.has("open_splash_ad_num"))
                open_splash_ad_num = object.getLong("open_splash_ad_num");

            if(object.has("ad_native_inters_style"))
                ad_native_inters_style = object.getString("ad_native_inters_style");

            if(object.has("ad_user_change_control"))
                ad_user_change_control = object.getString("ad_user_change_control");

            // The order of these puts sets each value's index in the array, so it must not change.
            ctlJson.put(time_intersshow_after_reward + "");
            ctlJson.put(time_intersshow_after_inters_newuser + "");
            ctlJson.put(time_intersshow_after_inters_olduser + "");
            ctlJson.put(isshow_banner + "");
            ctlJson.put(isshow_inters + "");
            ctlJson.put(isshow_video + "");
            ctlJson.put(isreport_ad_event + "");
            ctlJson.put(num_intersshow_newuser + "");
            ctlJson.put(ad_control_inst_enables + "");
            ctlJson.put(ad_control_inst_show_space + "");
            ctlJson.put(admob_inter_video_ad_pos_id + "");
            ctlJson.put(admob_video_ad_pos_id + "");
            ctlJson.put(event_report_level + "");
            ctlJson.put(num_intersshow_olduser + "");
            ctlJson.put(inters_ad_click_close + "");
            ctlJson.put(open_splash_ad_num + "");
            ctlJson.put(ad_native_inters_style);
            ctlJson.put(ad_user_change_control);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void track(String name, JSONObject kv){
        // The default level 5 passes the filter only while the control's report level is 5 or
        // lower.
        track(5, name, kv);
    }

    private void track(int level, String name, JSONObject kv){

        // key忽略大小写
        {
            if(null != kv){
                // Keys are copied into a new object, so the caller's kv is not changed by the puts
                // below. Keys that differ only by case collapse into one, and the value copied
                // last wins.
                JSONObject lowerKv = new JSONObject();
                Iterator<String> it = kv.keys();
                while (it.hasNext()){
                    String key = it.next();
                    String new_key = key.toLowerCase();
                    try {
                        lowerKv.put(new_key, kv.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                kv = lowerKv;
            }
        }

        if(isInit){
            long eventReportLevel = XASdkAD.Inst().getControl().getEventReportLevel();

            try {
                if(null == kv){
                    kv = new JSONObject();
                }
                // The threshold in force is recorded on each event that passes the filter.
                kv.put("xa_report_level", eventReportLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: with a report level of 6, a level-5 event is logged and dropped, while a
            // level-10 event is sent.
            if(level < eventReportLevel){
                Log.e(TAG, "level: " + level + ": control: " + eventReportLevel);
                Log.e(TAG, "track fail:" + name + ":" + kv.toString());
                return;
            }

            // update ctl json;
            XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
                @Override
                public void callback(JSONObject object) {
                    setCtlJson(XASdk.Inst().getAllRemoteConfig());
                }
            });

            try {
                if(null != ctlJson) {
                    Log.d(TAG, "ad_control: " + ctlJson.toString());
                    kv.put("ad_control", ctlJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "eventName " + name + " params " + kv);
            YFDataAgent.trackEvents(name, kv.toString());
        }else{
            // Queued events are not filtered yet; the level check happens when onInitSuccess
            // replays them.
            trackCache.add(new TrackObj(level, name, kv));
        }
    }

    @Override
    public void onAppCreate(Application application) {
        Log.d(TAG, "onAppCreate: ===============================");
        XAParams xaParams = XASdk.Inst().getMetaParams();
        // The channel is read before the isInit check, so every call refreshes it; without an
        // EAS_CHANNEL meta param it becomes "_default".
        CHANNEL = xaParams.contains("EAS_CHANNEL") ? xaParams.getString("EAS_CHANNEL") : "_default";
        if(isInit){
            return;
        }

        YFDataAgent.setLogSwitch(true);

        YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                // isInit is set before the replay so the replayed track calls send their events
                // instead of appending to the list being iterated, which would throw a
                // ConcurrentModificationException.
                isInit = true;
                if(trackCache.size() > 0){
                    for(TrackObj obj :trackCache){
                        track(obj.level, obj.name, obj.obj);
                    }

                }
                trackCache.clear();
                Log.d(TAG, "onInitSuccess");
            }

            @Override
            public void onInitFailed(String msg) {
                // On failure isInit stays false, so events keep piling up in trackCache.
                Log.d(TAG, "onInitFailed " + msg);
            }
        });


        // setProperties runs right after init is requested, without waiting for the init callback.
        setProperties();
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {


        // The enable flag is read once when the listener is registered; later control changes do
        // not affect this listener, and each call to this method adds another listener.
        boolean reportEvent = XASdkAD.Inst().getControl().getReportEventEnable();

        XASdkAD.Inst().addListener(new ISdkADListener() {
            @Override
            public void onResult(int code, Object eventObj) {
                if(!reportEvent)
                    return;

                if (null != eventObj) {
                    XASdkADEvent event = (XASdkADEvent) eventObj;

                    JSONObject kv = event2Json(code, event);
                    try {
                        String adAction = kv.getString("ad_action");

                        // Codes that getActionType does not know yield an empty action, and those
                        // events are skipped.
                        if("".equals(adAction))
                            return;

                        trackAdLevel(code, "sdk_ad", kv);

                        if("revenue".equals(adAction)){
                            double adRevenue = (double) kv.get("ad_revenue");
                            // Only revenue events add to the running total, with a reporting
                            // threshold of 0.005.
                            trackCountRevenue(adRevenue, 0.005);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void trackAdLevel(int code, String name, JSONObject kv){
        // Levels decide which events pass the report-level filter: play and revenue get 10; hide,
        // click, result and load_success get 5; load_failed and try get 2. Other codes are not
        // tracked.
        switch (code){
            case 1001:
            case 1008:
                track(10, name, kv);
                break;
            case 1002:
            case 1003:
            case 1004:
            case 1007:
                track(5, name, kv);
                break;
            case 1005:
            case 1006:
                track(2, name, kv);
                break;
        }

    }

    private void trackCountRevenue(double adRevenue, double targetRevenue){

        Context context = XASdk.Inst().getContext();
        // The total lives in StoreUtils as a float, so it survives restarts at float precision.
        count = StoreUtils.getFloat(context, "TRACK_COUNT_REVENUE", 0f);
        count += adRevenue;

        // Example: a stored 0.003 plus 0.001 gives 0.004, which is stored; a later 0.002 raises it
        // to 0.006, which is sent as count_revenue and the stored total is reset to 0.
        if(count >= targetRevenue){
            JSONObject object = new JSONObject();
            try {
                object.put("count_revenue", count);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // The event goes through track at level 5, and the stored total is reset even if the
            // level filter then drops it.
            track("sdk_ad", object);

            Log.d(TAG, "track revenue " + " countRevenue : " + count);

            StoreUtils.putFloat(context, "TRACK_COUNT_REVENUE", 0f);
        }else{

            Log.d(TAG, "store revenue " + " countRevenue : " + count);
            StoreUtils.putFloat(context, "TRACK_COUNT_REVENUE", (float) count);
        }
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
    }

    @Override
    public void onActivityPause() {
        Log.d(TAG, "onActivityPause");
    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityDestory() {

    }


    private JSONObject event2Json(int code, XASdkADEvent event){
        JSONObject kv = new JSONObject();
        String adAction = getActionType(code);
        // event.type and event.instType must not be null: the switch in parseAdType and the
        // toString call below both throw on null.
        String adType = parseAdType(event.type);
        try {
            kv.put("ad_action", adAction);
            kv.put("ad_plug_name", event.plugName);
            kv.put("ad_type", adType);
            kv.put("ad_inst_type", event.instType.toString());
            // num is always 1, so the backend can count events by summing it.
            kv.put("num", 1);
            kv.put("ad_revenue", event.revenue);
            kv.put("ad_revenue_currency", event.revenueCurrency);
            kv.put("ad_channel", event.adChannel);
            kv.put("ad_group", event.adGroup);
            kv.put("ad_idea", event.adIdea);
            kv.put("ad_channel_idea", event.adChannelIdea);
            kv.put("ad_channel_idea_pos", event.adChannelIdeaPos);
            kv.put("ad_reward_amount", event.rewardAmount);
            kv.put("ad_is_reward", event.isReward);
            kv.put("ad_message", event.message);
            kv.put("ad_display_name", event.displayName);

            // Extra event params are copied last, so a param whose key matches one of the fixed
            // keys overrides it.
            if(event.eventParams != null){
                Iterator<String> it = event.eventParams.keys();
                while (it.hasNext()){
                    String key = it.next();
                    kv.put(key, event.eventParams.get(key));
                }
            }
        } catch (JSONException e) {
            // A failed put stops the remaining puts, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return kv;
    }

    private String parseAdType(AdInst.AdType type) {
        // Any enum value not listed maps to an empty string; AdTypeVideo is reported as "reward".
        String ret = "";
        switch (type){
            case AdTypeBanner:
                ret = "banner";
                break;
            case AdTypeInters:
                ret = "inters";
                break;
            case AdTypeVideo:
                ret = "reward";
                break;
            case AdTypeDIY:
                ret = "DIY";
                break;
            case AdTypeSplash:
                ret = "splash";
                break;

        }
        return ret;
    }

    private void setProperties(){

        JSONObject kv = new JSONObject();
        try {
            // Channel is sent both as a super property and as a user property.
            kv.put("Channel", CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YFDataAgent.setSuperProperties(kv);
        YFDataAgent.trackUserSet(kv.toString());

        JSONObject onceKv = new JSONObject();
        try {
            // Millisecond timestamp of the moment setProperties runs, sent through
            // trackUserSetOnce.
            onceKv.put("RegisterTime", getTodayDate("yyyy-MM-dd HH:mm:ss.SSS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YFDataAgent.trackUserSetOnce(onceKv.toString());
    }

    /**
     * 获取今天
     * @param style 格式
     */
    public String getTodayDate(String style){
        // The time is formatted with Chinese locale conventions in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat(style, Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    private String getActionType(int code) {
        // Codes not listed return an empty string, and onActivityCreate then skips the event.
        String ret = "";
        switch (code){
            case 1005:
                ret = "load_failed";
                break;
            case 1007:
                ret = "load_success";
                break;
            case 1003:
                ret = "click";
                break;
            case 1001:
                ret = "play";
                break;
            case 1002:
                ret = "hide";
                break;
            case 1004:
                ret = "result";
                break;
            case 1006:
                ret = "try";
                break;
            case 1008:
                ret = "revenue";
                break;
        }
        return ret;
    }

}
