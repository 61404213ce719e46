/*
 * Wraps Firebase Analytics, Remote Config and Messaging behind the SDK's init and reporting
 * interfaces. A lazily created singleton is initialised once; init adds itself to
 * MySdk.reportList, starts a Remote Config fetch whose active values are pushed into ParamsUtils,
 * and requests a messaging token that is only logged. init casts its context to Activity, so it
 * must be given one. Most reporting methods forward to the analytics instance and return silently
 * while init has not yet created it.
 */
package com.sdk.firebase;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.sdk.MySdk;
import com.sdk.ReportInterface;
import com.sdk.SdkInterface;
import com.sdk.utils.AppUtils;
import com.sdk.utils.LogUtil;
import com.sdk.utils.ParamsUtils;

import java.util.Map;

import mml.studio.brainsurvival.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseSdk extends FirebaseMessagingService implements SdkInterface, ReportInterface {
    static String TAG = "FireBaseSdk";
    protected static FireBaseSdk instance;
    private Context context;
    private FirebaseAnalytics fbInstance = null;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    private boolean isInit;

    public static FireBaseSdk getInstance() {
        if (instance == null) {
            instance = new FireBaseSdk();
        }
        return instance;
    }

    /**
     * Builds a flat JSON object holding every active key as a string and returns "{}" before init;
     * a failing put skips only that key.
     */
    public String getRemoteConfigToJsonStr() {
        JSONObject object = new JSONObject();
        if (mFirebaseRemoteConfig == null) {
            return object.toString();
        }

        for (Map.Entry<String, FirebaseRemoteConfigValue> x : mFirebaseRemoteConfig.getAll().entrySet()) {
            try {
                object.put(x.getKey(), x.getValue().asString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    /**
     * Start and end events bracket the setup, and isInit is set early so a repeated call returns
     * at once.
     */
    @Override
    public void init(Context _context) {
        if (isInit) {
            return;
        }
        MySdk.reportAnalytics("onCreateActivity", "initFireBaseSdkStart");
        MySdk.reportList.add(this);
        isInit = true;
        context = _context;
        fbInstance = FirebaseAnalytics.getInstance(context);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 20-second minimum interval, a fetch within 20 seconds of the last one is served
        // from cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(20)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from this XML resource apply until a fetch activates remote values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_remote);

        LogUtil.log_D(TAG + "start Config params update");

        // The listener is bound to the activity, so it is removed when that activity stops, and a
        // result arriving after that is ignored.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogUtil.log_D(TAG + "Config params updated: " + getRemoteConfigToJsonStr());
                            // ParamsUtils receives the full active set whether or not this fetch
                            // changed anything.
                            ParamsUtils.setRemoteConfig(mFirebaseRemoteConfig.getAll());
                        } else {
                            LogUtil.log_D(TAG + "Config params updated fail");
                        }
                    }
                });

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // The token is only logged here; a failed task logs nothing.
                        LogUtil.log_D(TAG, token);
                    }
                });
        MySdk.reportAnalytics("onCreateActivity", "initFireBaseSdkEnd");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void reportAnalytics(String eventName, JSONObject json) {
        if (fbInstance == null) {
            return;
        }
        // AppUtils converts the JSON into the Bundle that logEvent expects.
        fbInstance.logEvent(eventName, AppUtils.jsonToBundle(json));
    }

    @Override
    public <T> void setUserProperty(String name, T value) {
        if (fbInstance == null) {
            return;
        }
        // Any value type is sent as its toString text; for example, 3 becomes "3".
        fbInstance.setUserProperty(name, value.toString());
    }

    @Override
    public <T> void setDefaultProperty(JSONObject json) {
        // Default parameters are applied only when the FB_REPORT parameter is true; the cast
        // unboxes its value.
        if (fbInstance == null || !(boolean) ParamsUtils.getParamValue(ParamsUtils.FB_REPORT)) {
            return;
        }
        fbInstance.setDefaultEventParameters(AppUtils.jsonToBundle(json));
    }

    @Override
    public void setUserId(String uid) {
        fbInstance.setUserId(uid);
    }
}
