/*
 * Holds the Remote Config parameter names and a map of their current values, seeded with local
 * defaults. setRemoteConfig overwrites those values with fetched ones, converting each one by the
 * type already stored. getParamValue returns the current value cast to whatever type the caller
 * expects.
 */
package com.sdk.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Firebase的Remote Config所有param参数名集合
public class ParamsUtils {

    // 定义所有Remote Config参数名
    public static final String TIME_INTERSSHOW_AFTER_REWARD = "time_intersshow_after_reward";
    public static final String TIME_INTERSSHOW_AFTER_INTERS = "time_intersshow_after_inters";
    public static final String NUM_INTERSSHOW_NEWUSER = "num_intersshow_newuser";
    public static final String ISSHOW_INTERS = "isshow_inters";
    public static final String ISSHOW_BANNER = "isshow_banner";
    public static final String TA_REPORT = "TA_report";
    public static final String FB_REPORT = "FB_report";
    public static final String ISSHOW_APPOPEN = "isshow_appopen";
    /**
     * This prefix, the Adjust key list and ISSHOW_APPOPEN have no entry in remoteConfigMap, so
     * setRemoteConfig ignores them and getParamValue returns a plain Object for them.
     */
    public static final String ADJUST = "adjust_";
    public static final ArrayList<String> ADJUST_KEY_LIST = new ArrayList<String>(Arrays.asList("trackerToken", "trackerName", "network", "campaign", "adgroup", "creative", "clickLabel", "adid", "costType", "costAmount", "costCurrency"));

    // 本地默认值，值的类型决定远端配置的解析方式
    public static Map<String, Object> remoteConfigMap = new HashMap<String, Object>() {{
        put(TIME_INTERSSHOW_AFTER_REWARD, 60);
        put(TIME_INTERSSHOW_AFTER_INTERS, 30);
        put(NUM_INTERSSHOW_NEWUSER, 0);
        put(ISSHOW_INTERS, true);
        put(ISSHOW_BANNER, true);
        put(TA_REPORT, true);
        put(FB_REPORT, true);
    }};

    // 更新远端配置到本地
    public static void setRemoteConfig(Map<String, FirebaseRemoteConfigValue> values) {
        Iterator<Map.Entry<String, FirebaseRemoteConfigValue>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry<String, FirebaseRemoteConfigValue> item = it.next();

                // Only keys that already have a default are updated; unknown remote keys are
                // skipped.
                Object localValue = remoteConfigMap.get(item.getKey());
                if (localValue == null) {
                    continue;
                }
                // The stored value's class picks the conversion and stays the same after the
                // update, so later fetches take the same branch. For example, a remote "45" for
                // time_intersshow_after_inters becomes Integer 45.
                if ((Boolean.class.equals(localValue.getClass()))) {
                    remoteConfigMap.put(item.getKey(), item.getValue().asBoolean());
                } else if (Double.class.equals(localValue.getClass())) {
                    remoteConfigMap.put(item.getKey(), item.getValue().asDouble());
                } else if ((Long.class.equals(localValue.getClass()) || (Integer.class.equals(localValue.getClass())))) {
                    // Integer and Long defaults both end up stored as Integer; the long-to-int
                    // cast keeps only the low 32 bits of out-of-range values.
                    remoteConfigMap.put(item.getKey(), (int) item.getValue().asLong());
                } else if (String.class.equals(localValue.getClass())) {
                    remoteConfigMap.put(item.getKey(), item.getValue().asString());
                }
            } catch (Exception e) {
                // A failed conversion leaves that key's previous value, and the loop carries on
                // with the remaining entries.
                e.printStackTrace();
            }
        }

        // 处理完，查看聚合数据
        LogUtil.log_D(remoteConfigMap.toString());
    }

    public static <T> T getParamValue(String key) {
        if (remoteConfigMap.containsKey(key)) {
            return (T) remoteConfigMap.get(key);
        }
        // For a missing key the result is a bare Object, so a caller that casts it to Boolean or
        // Integer gets a ClassCastException.
        return (T) new Object();
    }

}
