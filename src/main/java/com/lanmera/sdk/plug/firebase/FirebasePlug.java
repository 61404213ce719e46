/*
 * Connects the SDK to Firebase when onActivityCreate runs: it routes the SDK's custom events to
 * Firebase Analytics, serves remote config values to the SDK, and copies fetched values into the
 * ad control object. Remote config requests that arrive before a fetch settles are queued in
 * reqRemoteConfigs and answered once by onRemoteFetch. The fetch success listener, the failure
 * listener or an 8-second timer triggers onRemoteFetch, whichever runs first. An ad listener adds
 * small ad revenue amounts to a total kept in persistent storage and logs that total as one
 * Firebase event once it reaches 0.005. Setup also logs the messaging token and sends the
 * advertising ID as a user property from a background thread.
 */
package com.lanmera.sdk.plug.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.ISdkADListener;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADControl;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.utils.GUtils;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Firebase event plug.
 */
public class FirebasePlug implements IPlug {

    private static final String TAG = "XASdk-Firebase";
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * One-way flag, set by the first onRemoteFetch call and never cleared, so requests made after
     * that are answered at once instead of queued.
     */
    private boolean remoteFetched = false;
    /**
     * Starts as an empty map and is replaced only when a fetch succeeds; until then
     * getRemoteConfig returns null for every key and allValue2json returns an empty object.
     */
    private Map<String, FirebaseRemoteConfigValue> allValues = new HashMap<>();
    /**
     * Callers that asked for the config before the fetch settled; onRemoteFetch answers each of
     * them once.
     */
    private List<IRemoteConfigPlug.IReqRemoteConfig> reqRemoteConfigs = new ArrayList<>();
    /**
     * Running revenue total last read from storage; its current value is also the fallback passed
     * to StoreUtils.getFloat when nothing is stored, which is 0 on first use.
     */
    float mRevenue = 0.0F;
    /**
     * Stored total plus the current event's revenue, compared against the 0.005 reporting
     * threshold.
     */
    float mRevenueFlag = 0.0F;

    /**
     * Maps each remote config key to its string form; the try wraps the whole loop, so if a put
     * throws, the object keeps only the keys added before it.
     */
    private JSONObject  allValue2json() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : allValues.keySet()) {
                jsonObject.put(key, allValues.get(key).asString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Nothing happens at application creation; all setup waits for onActivityCreate.
     */
    @Override
    public void onAppCreate(Application application) {
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public String getName() {
        return "firebase";
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Init progress goes out as "xa_init" events with init_type "start" here, "success" after
        // the config settings are applied, and "end" when setup finishes. This first one is sent
        // before the report plug below is added.
        initEvent("start");
        // Must be set before the report plug below is registered, because its customEvent logs
        // through this field.
        analytics = FirebaseAnalytics.getInstance(activity);
        XASdk.Inst().addReportPlug(new IReportPlug() {
            @Override
            public void customEvent(String eventName, JSONObject params) {
                // Only String, Integer, Long and Double values are copied; other types such as
                // Boolean, nested objects or arrays are dropped without notice. For example,
                // {"lvl":3,"ok":true} becomes a bundle holding only lvl=3.
                Bundle bundle = new Bundle();
                Iterator<String> keys =  params.keys();

                while(keys.hasNext()) {
                    String key = keys.next();

                    try {

                        Object o =  params.get(key);
                        if(o instanceof String) {
                            bundle.putString(key, params.getString(key));
                        } else if(o instanceof Integer) {
                            bundle.putInt(key, params.getInt(key));
                        } else if(o instanceof Long) {
                            bundle.putLong(key, params.getLong(key));
                        } else if(o instanceof Double) {
                            bundle.putDouble(key, params.getDouble(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                analytics.logEvent(eventName, bundle);
            }

            @Override
            public void customEvent(int level, String eventName, JSONObject params) {
                // The level is ignored, so every event is logged whatever its level.
                customEvent(eventName, params);
            }

            // User properties are not forwarded to Firebase by this plug.
            @Override
            public void setUserProperty(JSONObject params) {
            }
        });

        XASdk.Inst().setRemoteConfigPlug(new IRemoteConfigPlug(){

            @Override
            public void reqRemoteConfig(IReqRemoteConfig reqRemoteConf) {
                // Until a fetch settles, the request is stored and answered later from
                // onRemoteFetch on the UI thread; after that it is answered at once on the
                // caller's thread.
                if(!remoteFetched) {
                    reqRemoteConfigs.add(reqRemoteConf);
                    return;
                }

                reqRemoteConf.callback(allValue2json());
            }

            @Override
            public String getRemoteConfig(String key) {
                Log.d(TAG, "getRemoteConfig: " + key);
                FirebaseRemoteConfigValue firebaseRemoteConfigValue = allValues.get(key);
                // Null when the key is not in allValues, which is the case for every key before a
                // fetch succeeds.
                return firebaseRemoteConfigValue != null? firebaseRemoteConfigValue.asString() : null;
            }

            @Override
            public JSONObject getAllRemoteConfig() {
                // Same snapshot that reqRemoteConfig delivers, so it is empty until a fetch
                // succeeds.
                return allValue2json();
            }
        });

        // Registers the listener that turns paid-ad events into revenue reports.
        adListener();
        // 获取messageing推送的token
        cloudMessaging();
        //设置GAID
        setGAIDUserProperty(activity);
        // With a minimum fetch interval of 3600 seconds, a fetch within an hour of the last one
        // may be served from cached values instead of the server.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        initEvent("success");
        // Defaults the getters below return for any key the server does not supply; time values
        // are in seconds and are turned into milliseconds when applied.
        def = new HashMap<>();
        def.put("time_intersshow_after_reward", 60L);
        def.put("time_intersshow_after_inters_newuser", 10L);
        def.put("time_intersshow_after_inters_olduser", 10L);
        def.put("isshow_banner", true);
        def.put("isshow_inters", true);
        def.put("isshow_video", true);
        def.put("isreport_ad_event", true);
        def.put("num_intersshow_newuser", 0);
        def.put("ad_control_inst_enables", "");
        def.put("ad_control_inst_show_space", "");
        def.put("admob_inter_video_ad_pos_id", "");
        def.put("admob_video_ad_pos_id", "");
        def.put("event_report_level", 6);
        def.put("num_intersshow_olduser", 0);
        def.put("inters_ad_click_close", false);
        def.put("open_splash_ad_num", 0);
        def.put("ad_native_inters_style", "3;1;1;1");
        def.put("ad_user_change_control", "0;0;0;0;0;0");
        remoteConfig.setDefaultsAsync(def);
        //每次启动都获取远程配置参数
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(Task<Boolean> task) {
                // A task that completes without success does nothing here; the failure listener
                // below releases the queued callers in that case.
                if (task.isSuccessful()) {
                    // Tells whether activation changed any values; it is only logged.
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                    XASdkADControl adc = XASdkAD.Inst().getControl();
                    // Config times are in seconds and the control takes milliseconds, so the
                    // default 60 becomes 60000.
                    adc.setTimeIntersShowAfterReward(remoteConfig.getLong("time_intersshow_after_reward") * 1000);
                    adc.setTimeIntersShowAfterIntersNewUser(remoteConfig.getLong("time_intersshow_after_inters_newuser") * 1000);
                    adc.setTimeIntersShowAfterIntersOldUser(remoteConfig.getLong("time_intersshow_after_inters_olduser") * 1000);
                    adc.setBannerEnable(remoteConfig.getBoolean("isshow_banner"));
                    adc.setIntersEnable(remoteConfig.getBoolean("isshow_inters"));
                    adc.setVideoEnable(remoteConfig.getBoolean("isshow_video"));
                    adc.setReportEventEnable(remoteConfig.getBoolean("isreport_ad_event"));
                    // Counts are passed as read, with no unit change.
                    adc.setNumIntersShowNewUser(remoteConfig.getLong("num_intersshow_newuser"));
                    adc.setNumIntersShowOldUser(remoteConfig.getLong("num_intersshow_olduser"));
                    adc.setAdmobInterVideoPosId(remoteConfig.getString("admob_inter_video_ad_pos_id"));
                    adc.setAdmobVideoPosId(remoteConfig.getString("admob_video_ad_pos_id"));
                    adc.setEventReportLevel(remoteConfig.getLong("event_report_level"));
                    adc.setIntersAdClickClose(remoteConfig.getBoolean("inters_ad_click_close"));
                    adc.setSplashAdHowTimesShow(remoteConfig.getLong("open_splash_ad_num"));

                    // Format is integers separated by ";". For example, "1;0;1" or "1; 0; 1" becomes
                    // [1, 0, 1]; a part that is no integer stays 0. An empty value passes null to
                    // setInstEnables.
                    int[] instEnables = null;
                    String instEnableStr = remoteConfig.getString("ad_control_inst_enables");
                    if (instEnableStr != null && instEnableStr.length() > 0) {
                        String[] instEnableStrs = instEnableStr.split(";");
                        instEnables = new int[instEnableStrs.length];
                        for (int i = 0; i < instEnableStrs.length; ++i) {
                            try {
                                instEnables[i] = Integer.parseInt(instEnableStrs[i].trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    adc.setInstEnables(instEnables);

                    // Format is "id=seconds" pairs separated by ";". For example, "2=30;3=15"
                    // calls setInstShowSpace(2, 30000) and setInstShowSpace(3, 15000). An entry
                    // without an "=" and two integers is skipped.
                    String showSpace = remoteConfig.getString("ad_control_inst_show_space");
                    if (showSpace != null && showSpace.length() > 0) {
                        String[] showSpaces = showSpace.split(";");
                        for (String space : showSpaces) {
                            String[] splits = space.split("=");
                            try {
                                adc.setInstShowSpace(Integer.parseInt(splits[0].trim()), Integer.parseInt(splits[1].trim()) * 1000);
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // These reads only log the values just applied and change nothing.
                    Log.d(TAG, "config:time_intersshow_after_reward:" + remoteConfig.getLong("time_intersshow_after_reward"));
                    Log.d(TAG, "config:time_intersshow_after_inters_newuser:" + remoteConfig.getLong("time_intersshow_after_inters_newuser"));
                    Log.d(TAG, "config:time_intersshow_after_inters_olduser:" + remoteConfig.getLong("time_intersshow_after_inters_olduser"));
                    Log.d(TAG, "config:isshow_banner:" + remoteConfig.getBoolean("isshow_banner"));
                    Log.d(TAG, "config:isshow_inters:" + remoteConfig.getBoolean("isshow_inters"));
                    Log.d(TAG, "config:isshow_video:" + remoteConfig.getBoolean("isshow_video"));
                    Log.d(TAG, "config:isreport_ad_event:" + remoteConfig.getBoolean("isreport_ad_event"));
                    Log.d(TAG, "config:num_intersshow_newuser:" + remoteConfig.getLong("num_intersshow_newuser"));
                    Log.d(TAG, "config:num_intersshow_olduser:" + remoteConfig.getLong("num_intersshow_olduser"));
                    Log.d(TAG, "config:ad_control_inst_enables:" + remoteConfig.getString("ad_control_inst_enables"));
                    Log.d(TAG, "config:ad_control_inst_show_space:" + remoteConfig.getString("ad_control_inst_show_space"));
                    Log.d(TAG, "config:event_report_level:" + remoteConfig.getLong("event_report_level"));
                    Log.d(TAG, "config:inters_ad_click_close:" + remoteConfig.getBoolean("inters_ad_click_close"));
                    Log.d(TAG, "config:open_splash_ad_num:" + remoteConfig.getLong("open_splash_ad_num"));

                    // Taken before onRemoteFetch so that queued callers receive the fetched values
                    // rather than the initial empty map.
                    allValues = remoteConfig.getAll();
                    onRemoteFetch();

                }
            }
        }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "Config params onFailure: " + e.getMessage());
                // Releases queued callers with the empty initial map, since allValues is only
                // replaced on success.
                onRemoteFetch();
            }
        });

        // New users are only logged here; nothing else depends on this check.
        if(GUtils.isNewUser()) {
            Log.d(TAG, "new user");
        }
        initEvent("end");

        // Fallback so queued reqRemoteConfig callers always get an answer, even if the fetch
        // never completes or its activity-scoped listeners were dropped. new Handler() binds to
        // the calling thread's Looper, which is the main thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if a listener already called onRemoteFetch. Otherwise queued
                // callers get what allValues holds, which is empty if no fetch has succeeded. A
                // later success still updates allValues but sends no second callback.
                onRemoteFetch();
            }
        }, 8000);
    }

    /**
     * Default remote config values, built in onActivityCreate and null until then.
     */
    Map<String, Object> def;

    /**
     * One-shot release of queued requests; every call after the first returns at once.
     */
    private void onRemoteFetch() {
        if(remoteFetched) {
            return;
        }

        remoteFetched = true;
        // With no one waiting, only the flag changes.
        if(reqRemoteConfigs.size() <= 0) {
            return;
        }
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One JSON snapshot is built and passed to every waiting caller. The list is not
                // cleared, but nothing is added to it once the flag is set.
                JSONObject jsonObject = allValue2json();
                for(IRemoteConfigPlug.IReqRemoteConfig reqRemoteConfig : reqRemoteConfigs) {
                    reqRemoteConfig.callback(jsonObject);
                }
            }
        });
    }

    /**
     * Lifecycle callbacks after creation are not used by this plug.
     */
    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityRestart() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestory() {
    }

    /**
     * Sends an xa_init event through XASdk with sdk_name "firebase" and the given init_type. A
     * failed put is only printed, and the event is still sent with whatever fields were added.
     */
    private void initEvent(String initType)
    {
        JSONObject jo = new JSONObject();

        try {
            jo.put("sdk_name", "firebase");
            jo.put("init_type", initType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XASdk.Inst().customEvent("xa_init", jo);
    }

    /**
     * Builds {"rc_ad": {...}} from the given map plus the current remote config values and sends
     * it as an SDK user property. Map entries whose keys match a config key are overwritten by the
     * config value. Needs remoteConfig to be set, so onActivityCreate must have run first.
     */
    private void setFirebaseProperties(Map properties) {
        JSONObject rcAd = new JSONObject(properties);
        JSONObject user_rc_jo = new JSONObject();

        try {
            rcAd.put("time_intersshow_after_reward", remoteConfig.getLong("time_intersshow_after_reward"));
            rcAd.put("time_intersshow_after_inters_newuser", remoteConfig.getLong("time_intersshow_after_inters_newuser"));
            rcAd.put("time_intersshow_after_inters_olduser", remoteConfig.getLong("time_intersshow_after_inters_olduser"));
            rcAd.put("num_intersshow_newuser", remoteConfig.getLong("num_intersshow_newuser"));
            rcAd.put("num_intersshow_olduser", remoteConfig.getLong("num_intersshow_olduser"));
            rcAd.put("isshow_banner", remoteConfig.getBoolean("isshow_banner"));
            rcAd.put("isshow_inters", remoteConfig.getBoolean("isshow_inters"));
            rcAd.put("isshow_video", remoteConfig.getBoolean("isshow_video"));
            rcAd.put("isreport_ad_event", remoteConfig.getBoolean("isreport_ad_event"));
            rcAd.put("ad_control_inst_enables", remoteConfig.getBoolean("ad_control_inst_enables"));
            rcAd.put("ad_control_inst_show_space", remoteConfig.getBoolean("ad_control_inst_show_space"));
            rcAd.put("event_report_level", remoteConfig.getLong("event_report_level"));
            rcAd.put("inters_ad_click_close", remoteConfig.getBoolean("inters_ad_click_close"));
            rcAd.put("open_splash_ad_num", remoteConfig.getLong("open_splash_ad_num"));
            rcAd.put("ad_native_inters_style", remoteConfig.getString("ad_native_inters_style"));
            rcAd.put("ad_user_change_control", remoteConfig.getString("ad_user_change_control"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            user_rc_jo.put("rc_ad", rcAd);
            XASdk.Inst().setUserProperty(user_rc_jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the messaging registration token; the result is only logged and is not stored or
     * sent anywhere.
     */
    private void cloudMessaging() {
        // 设置推送消息通道
        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is logged as a warning and nothing else
                        // happens.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "Token: " + token);
                    }
                });
    }

    private void adListener(){
        XASdkAD.Inst().addListener(new ISdkADListener() {
            @Override
            public void onResult(int event, Object obj) {
                // The cast runs before the event check, so obj must be an XASdkADEvent or null for
                // every event this listener receives.
                XASdkADEvent xasdkAdEvent = (XASdkADEvent)obj;

                // 1008: paid (revenue) event
                if(event == 1008) {
                    double revenue = xasdkAdEvent.revenue;
                    // Reads the running total saved by addRevenue, falling back to the current
                    // field value when nothing is stored.
                    mRevenue = StoreUtils.getFloat(XASdk.Inst().getContext(), "XASdkAdControl.mRevenueFlag", mRevenue);

                    // Example: a stored 0.002 plus revenue 0.0015 gives 0.0035, which is below the
                    // threshold and is stored. A next revenue of 0.002 gives 0.0055, which is
                    // logged as value, and the stored total is reset to 0.
                    mRevenueFlag = (float) (revenue +mRevenue);
                    analytics = FirebaseAnalytics.getInstance(XASdk.Inst().getContext());

                    Bundle params = new Bundle();
                    Log.d(TAG, "mRevenueFlag: " + mRevenueFlag);
                    // Totals below 0.005 are not logged; they are stored and added to the next
                    // event's revenue.
                    if (mRevenueFlag >= 0.005) {
                        params.putDouble("value", mRevenueFlag);
                        addRevenue(0);//每次上报Firebase后即消除此次的累加值，避免无限使用信息
                        params.putString("ad_platform", "appLovin");
                        params.putString("ad_source", xasdkAdEvent.adChannel);
                        params.putString("ad_format", xasdkAdEvent.displayName);
                        params.putString("ad_unit_name", xasdkAdEvent.adIdea);
                        params.putString("currency", "USD");

                        // Log the estimated ad revenue
                        analytics.logEvent("Ad_Impression_Revenue", params);
                        Log.d(TAG, "params: " + params);
                    } else {
                        addRevenue(mRevenueFlag);
                    }
                }
            }
        });
    }

    /**
     * Replaces the stored running total rather than adding to it, and passing 0 resets it. It
     * writes the same key that adListener reads.
     */
    public void addRevenue(float revenue) {
        StoreUtils.putFloat(XASdk.Inst().getContext(), "XASdkAdControl.mRevenueFlag", revenue);
    }

    /**
     * Handles no calls and returns null for any call name.
     */
    @Override
    public Object plugCall(String call, Object... param) {
        return null;
    }

    /**
     * The advertising ID lookup blocks, so it runs on a new thread, and the user property is set
     * from that thread. The gaid is "" when the lookup fails.
     */
    private void setGAIDUserProperty(Activity activity) {
        new Thread(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gaid", getGoogleGAID(activity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "gaid: " + jsonObject);
            XASdk.Inst().setUserProperty(jsonObject);
        }).start();
    }

    /**
     * Returns "" when the lookup throws for any reason, and the ID string otherwise. The call
     * blocks, and the Play services client refuses to run it on the main thread.
     */
    public String getGoogleGAID(Context activity) {
        AdvertisingIdClient.Info id = null;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (IOException e) {
            Log.e("getGAID", "IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID", "GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e("getGAID", "Exception:" + e.toString());
        }
        String gaid = "";

        if (id != null) {
            gaid = id.getId();
            Log.w("getGAID", "gaid:" + gaid);
        }
        return gaid;
    }

}
