// Stand-in for the EAS data agent (YFDataAgent): a small working replacement. Init succeeds on
// the main looper; every tracked event, user set and super property is written to the log
// (tag "YFDataAgent"), which is where this agent's data goes here.
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import org.json.JSONObject;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";

    public static void setLogSwitch(boolean on) {
        Log.i(TAG, "log switch: " + on);
    }

    public static void init(Context context, final AcquInitCallBack callBack) {
        Log.i(TAG, "init: " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "init success");
                callBack.onInitSuccess();
            }
        });
    }

    public static void trackEvents(String name, String properties) {
        Log.i(TAG, "track " + name + " " + properties);
    }

    public static void trackUserSet(String properties) {
        Log.i(TAG, "user set " + properties);
    }

    public static void trackUserSetOnce(String properties) {
        Log.i(TAG, "user set once " + properties);
    }

    public static void setSuperProperties(JSONObject properties) {
        Log.i(TAG, "super properties " + properties);
    }
}
