/*
 * Bridges a Cocos script layer to the native SDK singletons for ads, payments, remote config,
 * events and device queries. Script calls these static methods, and most of them forward to XASdk,
 * XASdkAD or XASdkPay. Asynchronous results go back to script as JavaScript strings through the
 * stored listener's callToCocos, each guarded so nothing runs if the window callback is undefined.
 * Many calls are posted with runOnUiThread and return before the SDK acts, while query methods
 * answer at once with plain or JSON strings. init must run before any call that can call back,
 * because those callbacks dereference the listener.
 */
package com.lanmera.sdk.cocos.helper;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.pay.PayParams;
import com.lanmera.sdk.sdk.pay.PayResult;
import com.lanmera.sdk.sdk.pay.ProductInfo;
import com.lanmera.sdk.sdk.pay.XASdkPay;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.utils.GUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperInterface {
    static private final String TAG = "XASDK-CocosHelper";
    /**
     * Shared by every callback that sends JavaScript to script; it stays null until init stores
     * one, and a later init replaces it for all pending callbacks too.
     */
    static private HelperListener listener = null;

    /**
     * Returned by getVersion as a fixed string; it is not read from the SDK.
     */
    static private final String XASdkVersion = "1.0.1";

    public static void init(HelperListener listener) {
        HelperInterface.listener = listener;
    }

    public static void showBanner(final int pos) {
        // The banner call is posted to the UI thread, so this method returns before the banner is
        // shown.
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkAD.Inst().showBanner();
            }
        });
    }

    public static void showBanner() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkAD.Inst().showBanner();
            }
        });
    }

    public static void hideBanner() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkAD.Inst().hideBanner();
            }
        });
    }

    /**
     * Tags the interstitial with the scene under the key "ad_scene", then shows it on the UI
     * thread. A null scene still sets event params, just as an empty object. Script gets the same
     * argument-free XAAndroidIntersCallback on both hide and error, so it can resume either way.
     */
    public static void showIntersSceneName(final String sceneName) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                if(sceneName != null) {
                    try {
                        params.put("ad_scene", sceneName);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // The params must be set before showInters so they are in place for the events
                // this show reports.
                XASdkAD.Inst().setAdEventParams(AdInst.AdType.AdTypeInters, params);

                XASdkAD.Inst().showInters(new XASdkAD.ShowResult() {
                    @Override
                    public void onShow(XASdkADEvent event) {

                    }

                    @Override
                    public void onHide() {
                        listener.callToCocos("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }");
                    }

                    @Override
                    public void onError() {
                        listener.callToCocos("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }");
                    }

                    @Override
                    public void onClick(XASdkADEvent event) {
                        Log.d(TAG, "showInters onClick");
                    }

                    @Override
                    public void onResult(XASdkADEvent event) {

                    }
                });
            }
        });
    }


    /**
     * Passes null, so the interstitial is shown with an empty event params object.
     */
    public static void showInters() {
        HelperInterface.showIntersSceneName(null);
    }

    public static boolean getIntersFlag() {
        return XASdkAD.Inst().getIntersFlag();
    }

    public static boolean getVideoFlag() {
        return XASdkAD.Inst().getVideoFlag();
    }

    /**
     * Same flow as the interstitial version, but the scene goes under the key "scene" and only
     * onResult reaches script. Hide, error and click are not forwarded, so script learns the
     * outcome from the reward callback alone.
     */
    public static void showVideoSceneName(final String sceneName) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                if(sceneName != null) {
                    try {
                        params.put("scene", sceneName);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                XASdkAD.Inst().setAdEventParams(AdInst.AdType.AdTypeVideo, params);

                XASdkAD.Inst().showVideo(new XASdkAD.ShowResult() {
                    @Override
                    public void onShow(XASdkADEvent event) {

                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onClick(XASdkADEvent event) {

                    }

                    @Override
                    public void onResult(XASdkADEvent event) {
                        // A null event counts as no reward. For example, an event with isReward
                        // true sends "window.XAAndroidRewardVideoCallback(true)", and a null event
                        // sends false.
                        boolean isReward = event != null && event.isReward;
                        Log.d(TAG, "onResult: "+ isReward);
                        listener.callToCocos("if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback("+isReward+")}");
                    }
                });
            }
        });
    }


    public static void showVideo() {
        HelperInterface.showVideoSceneName(null);
    }

    public static void reportEvent(String eventName, String eventValue) {
        // The level is not chosen by script: it comes from the ad control's event report level and
        // is cast to int before the three-argument overload is called.
        HelperInterface.reportEvent((int) XASdkAD.Inst().getControl().getEventReportLevel(), eventName, eventValue);
    }

    /**
     * A null or empty event name drops the event silently. eventValue must be JSON object text:
     * "{}" sends empty params, while text that fails to parse prints a stack trace and drops the
     * event.
     */
    public static void reportEvent(int level, String eventName, String eventValue) {
        if(TextUtils.isEmpty(eventName)) {
            return;
        }

        JSONObject params;
        try {
            params = new JSONObject(eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d("XASdk", "level:" + level + "reportEvent:"+ eventName + ":" + params.toString());
        XASdk.Inst().customEvent(level, eventName, params);

    }

    /**
     * time is first read as whole milliseconds, so "300" vibrates for 300 ms. Any text that fails
     * to parse falls to the catch: "short" gives 50 ms and anything else gives 500 ms. A number
     * beyond int range, such as "3000000000", also fails parseInt and so vibrates for 500 ms.
     */
    public static void phoneVibrate(String time) {
        Vibrator vibrator = (Vibrator) XASdk.Inst().getContext().getSystemService(Service.VIBRATOR_SERVICE);

        try {
            long millis = Integer.parseInt(time);
            vibrator.vibrate(millis);
        } catch (NumberFormatException e) {
            if(time.equals("short")) {
                vibrator.vibrate(50);
            }
            else {
                vibrator.vibrate(500);
            }

        }
    }

    public static String getLanguage() {
        // Takes the language code from the current resource configuration's locale, such as "en",
        // rather than a region-qualified tag.
        String language = XASdk.Inst().getContext().getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "getLanguage:" + language);
        return language;
    }

    public static String getRemoteConfig(String key) {
        String value = XASdk.Inst().getRemoteConfig(key);
        // A missing key is turned into "", so script always gets a string, but it cannot tell an
        // absent key from an empty value.
        if(value != null) {
            return value;
        }

        return "";
    }

    public static String getVersion() {
        return XASdkVersion;
    }

    public static void login() {

    }

    public static String getAllRemoteConfig() {
        JSONObject value = XASdk.Inst().getAllRemoteConfig();
        // Unlike getRemoteConfig, this returns null rather than an empty string when the SDK has
        // no config object.
        if(value != null) {
            return value.toString();
        }

        return null;
    }

    public static void reqRemoteConfig() {
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
            @Override
            public void callback(JSONObject config) {
                // The fetched config is not passed on; the callback only signals completion, and
                // script must then read values through getRemoteConfig or getAllRemoteConfig.
                listener.callToCocos("if(window.XAAndroidReqRemoteConfigCallback){ window.XAAndroidReqRemoteConfigCallback()}");
            }
        });
    }

    public static void showReviewAlert() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Review prompts go through the generic plug call by the plug name
                // "google_services" and method name, on the UI thread.
                XASdk.Inst().callPlug("google_services", "showReviewAlert");
            }
        });
    }

    public static void startAppStore(final String packageName) {
        Log.d(TAG, "startAppStore:" + packageName);
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Store opening is delegated to the SDK's store plug with the package name given
                // by script, on the UI thread.
                XASdk.Inst().callPlugStore(packageName);
            }
        });
    }

    public static boolean isNetworkConnected() {
        boolean connected = GUtils.getIsNetworkAvailable();
        Log.d(TAG, "isNetworkConnected:" + connected);
        return connected;
    }

    /**
     * params must be JSON object text. On a parse failure jsObj stays null, and that null is still
     * passed to setUserProperty.
     */
    public static void setUserProperty(String params) {
        Log.d(TAG, "setUserProperty: " + params);

        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XASdk.Inst().setUserProperty(jsObj);
    }

    /**
     * productId and productName are required, because getString throws when they are absent; price
     * is optional, read as a long, and defaults to 0. Any parse failure reports failure to script
     * at once, on the calling thread, with an empty productId. Only valid input is posted to the
     * UI thread for payment, and its result comes back through payResult.
     */
    public static void pay(String params) {
        final PayParams payParams = new PayParams();
        try {
            JSONObject jsObj = new JSONObject(params);
            payParams.productId = jsObj.getString("productId");
            payParams.productName = jsObj.getString("productName");
            if(jsObj.has("price")) {
                payParams.price = jsObj.getLong("price");
            }
            else {
                payParams.price = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();

            PayResult res = new PayResult();
            res.productId = "";
            payResult(false, res);
            return;
        }

        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkPay.Inst().pay(payParams, new XASdkPay.PayCallback() {
                    @Override
                    public void onResult(boolean success, PayResult result) {
                        HelperInterface.payResult(success, result);
                    }
                });
            }
        });
    }

    /**
     * Builds the script call with the product id in double quotes. For example, productId
     * "gold_100" with success true gives window.XAAndroidPayCallback("gold_100", true).
     */
    private static void payResult(boolean success, PayResult result) {
        String js = "if(window.XAAndroidPayCallback){ " +
                "window.XAAndroidPayCallback(\""+ result.productId +"\", "+ success +")}";

        listener.callToCocos(js);
    }

    /**
     * Script only learns whether the subscription query succeeded; the per-product details are
     * read afterwards with getAllPaySubInfo.
     */
    public static void reqPaySubInfo() {
        Log.d(TAG, "reqPaySubInfo");

        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkPay.Inst().reqSubStatus(new XASdkPay.PayCallback() {
                    @Override
                    public void onResult(boolean success, PayResult result) {
                        String js = "if(window.XAAndroidReqSubCallback){ " +
                                "window.XAAndroidReqSubCallback("+ success +")}";

                        Log.d(TAG, "reqPaySubInfo onResult:" + success);
                        listener.callToCocos(js);
                    }
                });
            }
        });

    }

    /**
     * Like reqPaySubInfo, script gets only the success flag, and the details are read afterwards
     * with getAllPayEntitledInfo.
     */
    public static void reqEntitledStatus() {
        Log.d(TAG, "reqEntitledStatus");

        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkPay.Inst().reqEntitledStatus(new XASdkPay.PayCallback() {
                    @Override
                    public void onResult(boolean success, PayResult result) {
                        String js = "if(window.XAAndroidReqEntitledCallback){ " +
                                "window.XAAndroidReqEntitledCallback("+ success +")}";

                        Log.d(TAG, "reqPayEntitledInfo onResult:" + success);
                        listener.callToCocos(js);
                    }
                });
            }
        });
    }

    /**
     * Turns the SDK's subscription map into one JSON object keyed by the map's keys. Each value
     * holds expireVaild, expireTime and productId, with the key spelled as it stands here. An
     * empty map gives "{}", and an entry whose put throws is left out while the others remain.
     */
    public static String getAllPaySubInfo() {
        Map<String, PayResult> allSubInfo = XASdkPay.Inst().getAllSubStatus();

        JSONObject subs = new JSONObject();

        for(String key : allSubInfo.keySet() ) {
            PayResult value = allSubInfo.get(key);
            JSONObject v = new JSONObject();

            try {
                v.put("expireVaild", value.expireValid);
                v.put("expireTime", value.expireTime);
                v.put("productId", value.productId);

                subs.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String value = subs.toString();

        return value;
    }

    /**
     * Same shape as getAllPaySubInfo, but each entry carries only expireVaild and productId, with
     * no expireTime.
     */
    public static String getAllPayEntitledInfo() {
        Map<String, PayResult> allInfo = XASdkPay.Inst().getAllEntitledStatus();

        JSONObject subs = new JSONObject();

        for(String key : allInfo.keySet() ) {
            PayResult value = allInfo.get(key);
            JSONObject v = new JSONObject();

            try {
                v.put("expireVaild", value.expireValid);
                v.put("productId", value.productId);

                subs.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String value = subs.toString();

        return value;
    }

    public static void reqProductInfo() {
        // Unlike the other payment queries, this request is made directly on the calling thread
        // rather than posted to the UI thread.
        XASdkPay.Inst().reqProductInfo(new XASdkPay.PayCallback() {
            @Override
            public void onResult(boolean success, PayResult result) {
                String js = "if(window.XAAndroidReqProductInfoCallback){ " +
                        "window.XAAndroidReqProductInfoCallback("+ success +")}";

                Log.d(TAG, "reqProductInfo onResult:" + success);
                listener.callToCocos(js);
            }
        });
    }

    public static String getProductInfo() {

        List<ProductInfo> productInfoList = XASdkPay.Inst().getProductInfo();

        // A null list gives null, while an empty list gives "[]".
        if(productInfoList == null) {
            Log.d(TAG, "getProductInfo:null");
            return null;
        }

        JSONArray array = new JSONArray();
        // The try covers the whole loop, so an exception stops it and the items built so far are
        // returned. With three products where the second fails, the result holds only the first.
        try {
            for(ProductInfo item : productInfoList) {
                JSONObject obj = new JSONObject();

                obj.put("id", item.id);
                obj.put("name", item.name);
                obj.put("desc", item.desc);
                obj.put("type", item.type);
                obj.put("price", item.price);
                obj.put("priceCurrencyCode", item.priceCurrencyCode);

                array.put(obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    public static String getNetworkType() {
        Context context = XASdk.Inst().getContext();
        return GUtils.getNetWorkTypeName(context);
    }

    public static void setBannerState(int state) {
        // The state value is passed to setAdState unchanged; this file gives it no meaning or
        // range.
        XASdkAD.Inst().setAdState(AdInst.AdType.AdTypeBanner, state);
    }

    public static void setIntersState(int state) {
        XASdkAD.Inst().setAdState(AdInst.AdType.AdTypeInters, state);
    }

    public static boolean getDIYFlag() {
        return XASdkAD.Inst().getDIYFlag();
    }

    /**
     * diy must be JSON object text; if it fails to parse, diyObj stays null and null is still
     * stored as event params. showDIY is given no result listener, so no script callback follows.
     */
    public static void showDIY(final String diy) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject diyObj = null;
                try {
                    diyObj = new JSONObject(diy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The parsed object is stored under the video ad type before the DIY ad is shown.
                XASdkAD.Inst().setAdEventParams(AdInst.AdType.AdTypeVideo, diyObj);

                XASdkAD.Inst().showDIY(null);
            }
        });
    }

    public static void hideDIY() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdkAD.Inst().hideDIY();
            }
        });
    }

    public static void setPayRemoveAd(boolean enable) {
        XASdkAD.Inst().setRemoveAd(enable);
    }

    public static String getNewWorkCountryIso() {
        return XASdk.Inst().getNewWorkCountryIso();
    }

    public static void completePay(String trans) {
    }

    public static String getDeviceInfo() {
        // A null or empty memory string is logged as an error and turned into null. Otherwise
        // script receives a one-field object such as {"availRuntimeMemory": value}.
        String availRuntimeMemory = GUtils.getAvailRuntimeMemory();
        if(availRuntimeMemory  == null || availRuntimeMemory.equals("")) {
            Log.e(TAG, "getDeviceInfo fail.availRuntimeMemory is null.");
            return null;
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("availRuntimeMemory", availRuntimeMemory);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    public static void shareText(final String text){
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The share call is posted to the UI thread, so this returns before any share UI
                // appears.
                XASdk.Inst().shareText(text);
            }
        });
    }

    /**
     * Takes a whole JSON object as the video event params instead of a single scene name. Null or
     * unparsable input leaves obj null, and null is stored, unlike showVideoSceneName, which
     * stores an empty object. The reward is reported only through onResult, just as in
     * showVideoSceneName.
     */
    public static void showVideoSceneJson(final String sceneObj) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = null;
                if(sceneObj != null) {
                    try {
                        obj = new JSONObject(sceneObj);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                XASdkAD.Inst().setAdEventParams(AdInst.AdType.AdTypeVideo, obj);

                XASdkAD.Inst().showVideo(new XASdkAD.ShowResult() {
                    @Override
                    public void onShow(XASdkADEvent xaSdkADEvent) {
                    }

                    @Override
                    public void onHide() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onClick(XASdkADEvent xaSdkADEvent) {
                    }

                    @Override
                    public void onResult(XASdkADEvent event) {
                        boolean isReward = event != null && event.isReward;
                        Log.d(TAG, "onResult: "+ isReward);
                        listener.callToCocos("if(window.XAAndroidRewardVideoCallback){ window.XAAndroidRewardVideoCallback("+isReward+")}");
                    }
                });
            }
        });
    }


    /**
     * JSON counterpart of showIntersSceneName: null or unparsable input stores null params. Both
     * hide and error send the same argument-free XAAndroidIntersCallback.
     */
    public static void showIntersSceneJson(final String sceneObj) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = null;
                if(sceneObj != null) {
                    try {
                        obj = new JSONObject(sceneObj);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                XASdkAD.Inst().setAdEventParams(AdInst.AdType.AdTypeInters, obj);

                XASdkAD.Inst().showInters(new XASdkAD.ShowResult() {
                    @Override
                    public void onShow(XASdkADEvent event) {

                    }

                    @Override
                    public void onHide() {
                        listener.callToCocos("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }");
                    }

                    @Override
                    public void onError() {
                        listener.callToCocos("if(window.XAAndroidIntersCallback){ window.XAAndroidIntersCallback() }");
                    }

                    @Override
                    public void onClick(XASdkADEvent event) {
                        Log.d(TAG, "showInters onClick");
                    }

                    @Override
                    public void onResult(XASdkADEvent event) {

                    }
                });
            }
        });
    }
}
