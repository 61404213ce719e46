/*
 * Holds the ad display policy: enable switches, interstitial pacing intervals and counts,
 * per-instance show spacing and an optional whitelist of instance types. getIntersEnable combines
 * a persisted call counter, a new/old user split and the time since the last interstitial and
 * rewarded video; onResult updates those timestamps when ads are hidden (event 1002). The
 * numInterFlag initializer reads XASdk's context, so that context must be available when this
 * class is constructed. All other state lives in memory and resets with the process.
 */
package com.lanmera.sdk.sdk.ad;

import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.GUtils;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.HashMap;
import java.util.Map;

public
class XASdkADControl {

    private static final String TAG = "XASdk";

    private boolean intersEnable;  // 是否允许插页广告显示
    private boolean bannerEnable;   // 是否允许banner广告显示
    private boolean videoEnable;
    private boolean reportEventEnable;

    private long timeIntersShowAfterReward; // 激励视频广告显示多久以后才允许显示插页广告，如果为0则不予限制
    private long timeIntersShowAfterIntersNewUser; // 插页广告显示多久后才显示第二条插页广告
    private long timeIntersShowAfterIntersOldUser; // 插页广告显示多久后才显示第二条插页广告
    private long eventReportLevel; //AD广告事件上报所对应的LEVEL
    private long numIntersShowNewUser; // 插页广告新用户显示开启次数
    private long numIntersShowOldUser; // 插页广告老用户显示开启次数
    private boolean intersAdClickClose;

    private String admobInterVideoPosId;
    private String admobVideoPosId;

    private long lastIntersShow; // 最后一次 插页显示时间
    private long lastVideoShow; // 最后一次 激励视频显示时间

    /**
     * Null or empty means every instance type is allowed; otherwise the array lists allowed
     * InstType ordinals.
     */
    private int[] instEnables;

    /**
     * Counts getIntersEnable calls that pass the master switch, not actual shows, and lives only
     * in memory.
     */
    private long intersShowNum;
	private long splashAdHowTimesShow;
    /**
     * Keyed by InstType ordinal, with values in milliseconds.
     */
    private Map<Integer, Long> instShowSpaceMap; //广告实例显示间隔，用于检测显示控制

    public XASdkADControl() {
        intersEnable = true;
        bannerEnable = true;
        videoEnable = true;
        reportEventEnable = true;

        // Intervals are in milliseconds and are compared against differences of
        // System.currentTimeMillis; 0 disables a check.
        timeIntersShowAfterReward = 10000;
        timeIntersShowAfterIntersNewUser = 5000;
        timeIntersShowAfterIntersOldUser = 5000;
        eventReportLevel = 6;
        numIntersShowNewUser = 0;
        numIntersShowOldUser = 0;
        intersAdClickClose = false;

        admobInterVideoPosId = "";
        admobVideoPosId = "";

        lastIntersShow = 0;
        lastVideoShow = 0; // 最后一次 激励视频显示时间
        instEnables = null;
        intersShowNum = 0;
		splashAdHowTimesShow=0;
        instShowSpaceMap = new HashMap<Integer, Long>();

        setInstShowSpace(AdInst.InstType.AdInstInters.ordinal(), 5000);
        setInstShowSpace(AdInst.InstType.AdInstIntersVideo.ordinal(), 30000);
        setInstShowSpace(AdInst.InstType.AdInstNativeInters.ordinal(), 10000);
        setInstShowSpace(AdInst.InstType.AdInstNativeTmpInters.ordinal(), 10000);
    }

    public void setIntersEnable(boolean enable) {
        intersEnable = enable;
    }

    public void setBannerEnable(boolean enable) {
        bannerEnable = enable;
    }

    public void setVideoEnable(boolean enable) {
        videoEnable = enable;
    }

    public void setReportEventEnable(boolean enable) {
        reportEventEnable = enable;
    }

    public void setTimeIntersShowAfterReward(long duration) {
        timeIntersShowAfterReward = duration;
    }

    public void setTimeIntersShowAfterIntersNewUser(long duration) {
        timeIntersShowAfterIntersNewUser = duration;
    }

    public void setTimeIntersShowAfterIntersOldUser(long duration) {
        timeIntersShowAfterIntersOldUser = duration;
    }

    public void setNumIntersShowNewUser(long v) {
        this.numIntersShowNewUser = v;
    }

    public void setNumIntersShowOldUser(long v) {
        this.numIntersShowOldUser = v;
    }

    public void setAdmobInterVideoPosId(String adid) {
        admobInterVideoPosId = adid;
    }

    public void setAdmobVideoPosId(String adid) {
        admobVideoPosId = adid;
    }

    /**
     * The Long parameter is unboxed, so passing null throws NullPointerException; the same holds
     * for the other Long and Boolean setters.
     */
    public void setEventReportLevel(Long val) {
        this.eventReportLevel = val;
    }

    public void setIntersAdClickClose(Boolean val) {
        this.intersAdClickClose = val;
    }
	
	public void setSplashAdHowTimesShow(Long val) {
        this.splashAdHowTimesShow = val;
    }
    public long getSplashAdHowTimesShow() {
        return this.splashAdHowTimesShow;
    }
	
    public boolean getIntersAdClickClose() {
        return this.intersAdClickClose;
    }

    public long getEventReportLevel() {
        return this.eventReportLevel;
    }

    public String getAdmobVideoPosId() {
        return admobVideoPosId;
    }

    public String getAdmobInterVideoPosId() {
        return admobInterVideoPosId;
    }

    public boolean getBannerEnable() {
        return bannerEnable;
    }

    public boolean getVideoEnable() {
        return videoEnable;
    }

    public boolean getReportEventEnable() {
        return reportEventEnable;
    }

    /**
     * Persisted across launches through StoreUtils and loaded once at construction.
     */
    long numInterFlag = StoreUtils.getLong(XASdk.Inst().getContext(), "XASdkAdControl.numIntersFlag", 0L);

    public void addNumIntersFlag() {
        numInterFlag += 1;
        StoreUtils.putlong(XASdk.Inst().getContext(), "XASdkAdControl.numIntersFlag", numInterFlag);
    }

    /**
     * Every call has side effects, so it should be called only when an interstitial is about to be
     * shown. With numIntersShowNewUser 3 and a stored flag of 0, the first three calls return
     * false while the flag climbs to 3; the fourth goes on to the timing checks. The flag is
     * stored again on every call that passes the switch.
     */
    public boolean getIntersEnable() {
        if (!intersEnable) {
            return false;
        }

        intersShowNum++;
        Log.d(TAG, "numInterFlag: " + numInterFlag+";numIntersshowNewuser: "+numIntersShowNewUser);
        if(numInterFlag < numIntersShowNewUser){
            addNumIntersFlag();
            return false;
        }
        addNumIntersFlag();

        long now = System.currentTimeMillis();
        boolean isNewUser = GUtils.isNewUser();
        if (isNewUser) { // 当前为新用户
            // Math.abs compares by distance, so a clock set backwards still blocks. lastIntersShow
            // starts at 0, so the first check passes.
            if (timeIntersShowAfterIntersNewUser > 0 && Math.abs(now - lastIntersShow) < timeIntersShowAfterIntersNewUser) {
                return false;
            }
        } else { // 当前为老用户
            // For old users, the first numIntersShowOldUser calls in this process are refused:
            // with 2, calls 1 and 2 return false and call 3 continues.
            if (intersShowNum <= numIntersShowOldUser) {
                return false;
            }
            if (timeIntersShowAfterIntersOldUser > 0 && Math.abs(now - lastIntersShow) < timeIntersShowAfterIntersOldUser) {
                return false;
            }
        }

        // The rewarded video spacing applies to new and old users alike.
        return !(timeIntersShowAfterReward > 0 && Math.abs(now - lastVideoShow) < timeIntersShowAfterReward);
    }

    /**
     * Timestamps are taken when an ad is hidden, so the intervals are measured from the end of the
     * last ad; other event ids and ad types are ignored.
     */
    public void onResult(int evId, Object obj) {
        // 1002: ad hidden
        if (evId == 1002) {
            XASdkADEvent ev = (XASdkADEvent) obj;
            switch (ev.type) {
                case AdTypeInters:
                    lastIntersShow = System.currentTimeMillis();
                    break;
                case AdTypeVideo:
                    lastVideoShow = System.currentTimeMillis();
                    break;
            }
        }
    }

    public void setInstEnables(int[] arrs) {
        instEnables = arrs;
    }

    public boolean checkInstEnable(AdInst.InstType instType) {
        if (null == instEnables || instEnables.length == 0) return true;
        for (int id : instEnables) {
            if (id == instType.ordinal()) return true;
        }
        return false;
    }

    public void setInstShowSpace(int k, long v) {
        instShowSpaceMap.put(k, v);
    }

    /**
     * Returns 0 for instance types with no configured spacing.
     */
    public long getInstShowSpace(AdInst.InstType instType) {
        if (!instShowSpaceMap.containsKey(instType.ordinal())) return 0;
        return instShowSpaceMap.get(instType.ordinal());
    }
}
