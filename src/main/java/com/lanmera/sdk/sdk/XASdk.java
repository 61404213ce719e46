/*
 * A process-wide singleton reached through Inst(), which the host calls from its Application and
 * Activity callbacks. attachBaseContext must run first: it reads the meta-data and builds the plug
 * list, which every later lifecycle method walks. onAppCreate and onActivityCreate then record the
 * context and activity that other SDK classes fetch through getContext and getActivity. Plugs are
 * found by their getName value, and callPlug forwards a command string and its arguments to the
 * first plug with that name.
 */
package com.lanmera.sdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's core. It creates the plugs that the meta-data key XASDK_PLUGS names (class names
 * separated by ";") and hands them every lifecycle call in that order. Report plugs get every
 * event, and the remote config plug answers config requests; requests made before it is set
 * wait for it.
 */
public class XASdk {
    private static final String TAG = "XASdk";

    /**
     * Created on the first Inst() call and never replaced.
     */
    private static XASdk inst = null;

    public static XASdk Inst() {
        if (inst == null) inst = new XASdk();
        return inst;
    }

    /**
     * Base context from attachBaseContext, replaced by the Application in onAppCreate;
     * getNewWorkCountryIso and XASdkPay use it.
     */
    private Context context;
    /**
     * Null until onActivityCreate; shareText and XASdkPay's purchase flow use it.
     */
    private Activity activity;
    /**
     * Null until attachBaseContext; XASdkPay reads its product ids from it.
     */
    private XAParams metaParams;
    /**
     * Bound to the main looper, so runOnUiThread posts there from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IPlug> plugs = new ArrayList<>();
    private final List<IReportPlug> reportPlugs = new ArrayList<>();
    private IRemoteConfigPlug remoteConfigPlug = null;
    /**
     * Requests that arrived before setRemoteConfigPlug; it hands them to the plug and empties this
     * list.
     */
    private final List<IRemoteConfigPlug.IReqRemoteConfig> configReqs = new ArrayList<>();

    /**
     * Every plug is created before any plug's attachBaseContext runs, so that a plug can ask
     * hasPlug there.
     */
    public void attachBaseContext(Context base) {
        context = base;
        metaParams = new XAParams(base);
        String list = metaParams.getString("XASDK_PLUGS");
        if (list != null) {
            // e.g. "a.B; ;c.D" gives the names a.B and c.D, since blank parts are skipped after
            // trimming.
            for (String name : list.split(";")) {
                name = name.trim();
                if (name.isEmpty()) continue;
                try {
                    // Each class needs a no-argument constructor and must implement IPlug; any
                    // failure, including a ClassCastException, is logged and only that name is
                    // skipped.
                    plugs.add((IPlug) Class.forName(name).getDeclaredConstructor().newInstance());
                    Log.d(TAG, "plug loaded: " + name);
                } catch (Exception e) {
                    Log.e(TAG, "plug not loaded: " + name + " " + e);
                }
            }
        }
        for (IPlug plug : plugs) plug.attachBaseContext(base);
    }

    public void onAppCreate(Application app) {
        // From here on, getContext returns the Application instead of the base context.
        context = app;
        for (IPlug plug : plugs) plug.onAppCreate(app);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // RecommendManager is set up before any plug sees the activity.
        RecommendManager.inst().init();
        for (IPlug plug : plugs) plug.onActivityCreate(activity, savedInstanceState);
    }

    public void onActivityStart() {
        for (IPlug plug : plugs) plug.onActivityStart();
    }

    public void onActivityRestart() {
        for (IPlug plug : plugs) plug.onActivityRestart();
    }

    public void onActivityResume() {
        for (IPlug plug : plugs) plug.onActivityResume();
    }

    public void onActivityPause() {
        for (IPlug plug : plugs) plug.onActivityPause();
    }

    public void onActivityStop() {
        for (IPlug plug : plugs) plug.onActivityStop();
    }

    public void onActivityDestory() {
        for (IPlug plug : plugs) plug.onActivityDestory();
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public XAParams getMetaParams() {
        return metaParams;
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current message finishes rather than at once.
        handler.post(runnable);
    }

    public boolean hasPlug(String name) {
        return getPlug(name) != null;
    }

    private IPlug getPlug(String name) {
        for (IPlug plug : plugs) {
            // The first plug in list order with a matching name wins, so a second plug with the
            // same name is never reached.
            if (name.equals(plug.getName())) return plug;
        }
        return null;
    }

    /**
     * Returns null when no plug has that name.
     */
    public Object callPlug(String name, String cmd, Object... args) {
        IPlug plug = getPlug(name);
        if (plug == null) {
            Log.e(TAG, "callPlug: no plug " + name);
            return null;
        }
        return plug.plugCall(cmd, args);
    }

    public void callPlugStore(String packageName) {
        // Returns nothing; when no plug is named google_services, callPlug only logs.
        callPlug("google_services", "startAppStore", packageName);
    }

    public void addReportPlug(IReportPlug plug) {
        reportPlugs.add(plug);
    }

    public void customEvent(String eventName, JSONObject params) {
        // With no report plug added, the event goes nowhere.
        for (IReportPlug plug : reportPlugs) plug.customEvent(eventName, params);
    }

    public void customEvent(int level, String eventName, JSONObject params) {
        for (IReportPlug plug : reportPlugs) plug.customEvent(level, eventName, params);
    }

    public void setUserProperty(JSONObject params) {
        // A null map is logged and reaches no plug.
        if (params == null) Log.e(TAG, "setUserProperty: no properties");
        else for (IReportPlug plug : reportPlugs) plug.setUserProperty(params);
    }

    public void setRemoteConfigPlug(IRemoteConfigPlug plug) {
        // A later call replaces the plug; requests already handed to the previous plug stay with
        // it.
        remoteConfigPlug = plug;
        // The waiting list is copied and cleared before dispatch, so the loop never sees the list
        // change and each waiting request goes to the plug once.
        List<IRemoteConfigPlug.IReqRemoteConfig> waiting = new ArrayList<>(configReqs);
        configReqs.clear();
        for (IRemoteConfigPlug.IReqRemoteConfig req : waiting) plug.reqRemoteConfig(req);
    }

    public void reqRemoteConfig(IRemoteConfigPlug.IReqRemoteConfig req) {
        if (remoteConfigPlug == null) {
            // The callback waits here until a plug is set; nothing else answers it.
            configReqs.add(req);
            return;
        }
        remoteConfigPlug.reqRemoteConfig(req);
    }

    /**
     * Null without a remote config plug.
     */
    public String getRemoteConfig(String key) {
        return remoteConfigPlug == null ? null : remoteConfigPlug.getRemoteConfig(key);
    }

    public JSONObject getAllRemoteConfig() {
        // Null without a plug, like getRemoteConfig.
        return remoteConfigPlug == null ? null : remoteConfigPlug.getAllRemoteConfig();
    }

    public String getNewWorkCountryIso() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty string when the telephony service is unavailable; otherwise the country code
        // TelephonyManager reports for the current network.
        return tm == null ? "" : tm.getNetworkCountryIso();
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with no title lets the user pick the app that receives the text; it needs the
        // activity from onActivityCreate.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
