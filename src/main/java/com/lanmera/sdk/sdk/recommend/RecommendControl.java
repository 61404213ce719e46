/*
 * Decides whether a recommendation may be shown by comparing counters saved through StoreUtils
 * against thresholds read from remote config. init must run first, because it sets the context
 * that every other method uses. It then requests the remote thresholds, advances the login-day
 * count and clears the failure and show counters. Callers record failures with countFailLoad and
 * shows with countShowTimes, then ask isShowRecommend. Until the remote callback fills
 * soldControl, its defaults apply: day 0, failLoad 0, showLimited 10.
 */
package com.lanmera.sdk.sdk.recommend;

import android.content.Context;
import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendControl {
    private static final String TAG = "XASDK-Recommend";
    /**
     * Created eagerly when the class loads, so Inst never returns null.
     */
    private static RecommendControl inst = new RecommendControl();

    public static RecommendControl Inst() {
        return inst;
    }

    private Context context;

    /**
     * Thresholds used by isShowRecommend, overwritten from the "Direct_sold_control" remote value.
     */
    class SoldControl {
        int day;
        int failLoad;
        int showLimited = 10;
        int showTime = 10;

        @Override
        public String toString() {
            return "SoldControl Day = " + day + ";FailLoad = " + failLoad + ";showLimited = " + showLimited +  ";showTime = " + showTime ;
        }
    }

    private SoldControl soldControl = new SoldControl();
    private String[] soldControlList;

    public void init() {
        context = XASdk.Inst().getContext();
        getRemoteConfig();
        countDay();
        resetFailedAndLimited();
    }

    public void getRemoteConfig() {
        Log.d(TAG, "reqRemoteConfig: ");
        // The callback may run after init returns, so isShowRecommend can see the default
        // thresholds until then.
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
            @Override
            public void callback(JSONObject config) {
                // The key is read only after the request completes; null means the config has no
                // such entry.
                String controlJson = XASdk.Inst().getRemoteConfig("Direct_sold_control");
                boolean hasControl = controlJson != null;
                Log.d(TAG, "sold_control " + hasControl);
                if(hasControl){
                    try {
                        JSONObject control = new JSONObject(controlJson);

                        // getInt throws on a missing or non-numeric key, so fields already
                        // assigned keep their new values and the rest keep their old ones.
                        soldControl.day = control.getInt("DAY");
                        soldControl.failLoad = control.getInt("NUM_failload");
                        soldControl.showLimited = control.getInt("NUM_showlimited");
                        soldControl.showTime = control.getInt("NUM_showtime");
                        Log.d(TAG, soldControl.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Direct_sold_control is get fail");
                }

            }
        });
    }

    /**
     * init calls this on every start, so these counts restart from zero each time init runs.
     */
    public void resetFailedAndLimited(){
        StoreUtils.putInt(context, "INTER_COUNT_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "TODAY_SHOW_TIME", 0);
        StoreUtils.putInt(context, "VIDEO_COUNT_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "BANNER_COUNT_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "VIDEO_NUM_SHOW_LIMITED", 0);
        StoreUtils.putInt(context, "REWARD_NUM_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "REWARD_NUM_SHOW_LIMITED", 0);
        StoreUtils.putInt(context, "DIY_NUM_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "DIY_NUM_SHOW_LIMITED", 0);
        StoreUtils.putInt(context, "Splash_NUM_FAIL_LOAD", 0);
        StoreUtils.putInt(context, "Splash_NUM_SHOW_LIMITED", 0);
    }

    public int countDay(){
        long lastTime = StoreUtils.getLong(context, "LAST_LOGIN_DATE", 0);
        int day = StoreUtils.getInt(context, "LOGIN_DAY", 0);
        // The first run reads 0 (1970), which is never the same date, so LOGIN_DAY becomes 1. A
        // login saved yesterday with day 3 gives 4, while another login today leaves it unchanged.
        if(!isSameDate(lastTime, System.currentTimeMillis())) {
            StoreUtils.putInt(context, "LOGIN_DAY", ++day);
        }
        // The timestamp is rewritten on every call, so the next call compares against this one.
        StoreUtils.putlong(context, "LAST_LOGIN_DATE", System.currentTimeMillis());
        return day;
    }

    private boolean isSameDate(long last, long now) {
        //获得Calendar实例，并以time作为它的参数。
        Calendar lastCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        lastCalendar.setTime(new Date(last));
        nowCalendar.setTime(new Date(now));
        //比较年份以及一年中的第几天
        boolean sameDay = lastCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                lastCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);
        Log.d(TAG, "lastDay: " + lastCalendar.get(Calendar.DAY_OF_YEAR) + " today: " + nowCalendar.get(Calendar.DAY_OF_YEAR) + " sameDay?: " + sameDay);
        return sameDay;
    }

    public void countFailLoad(String name) {

        // The key comes from the upper-cased name, e.g. "inter" gives "INTER_COUNT_FAIL_LOAD",
        // which is one of the keys resetFailedAndLimited clears.
        int times = StoreUtils.getInt(context, name.toUpperCase()+"_COUNT_FAIL_LOAD", 0);
        StoreUtils.putInt(context, name.toUpperCase()+"_COUNT_FAIL_LOAD", ++times);
    }

    public void countShowTimes(String name){
        // Per-name counter, e.g. "video" gives "VIDEO_TODAY_SHOW_TIME".
        int times = StoreUtils.getInt(context, name.toUpperCase()+"_TODAY_SHOW_TIME", 0);
        StoreUtils.putInt(context, name.toUpperCase()+"_TODAY_SHOW_TIME", ++times);
    }

    public void countShowTimes(){
        // Shared counter that isShowRecommend compares with showLimited.
        int times = StoreUtils.getInt(context, "TODAY_SHOW_TIME", 0);
        StoreUtils.putInt(context, "TODAY_SHOW_TIME", ++times);
    }

    public boolean isShowRecommend(String name) {
        int day = StoreUtils.getInt(context, "LOGIN_DAY", 0);
        int failLoad = StoreUtils.getInt(context, name.toUpperCase()+"_COUNT_FAIL_LOAD", 0);
        int limited = StoreUtils.getInt(context, "TODAY_SHOW_TIME", 0);
        Log.d(TAG, "isShowRecommend: " + soldControl.toString());
        Log.d(TAG, "day:" + day + " failLoad:" + failLoad + "soldControl.showLimited" + limited);
        // All three conditions must hold. Example with thresholds day 2, failLoad 3, showLimited
        // 10: login day 3, 3 failures and 9 shows gives true, but a tenth show makes it false.
        if(day > soldControl.day
                && failLoad >= soldControl.failLoad
                && limited < soldControl.showLimited){
            return true;
        }
        return false;
    }

}
