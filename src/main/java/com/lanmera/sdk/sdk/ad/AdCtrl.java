/*
 * Chooses and shows ad instances of each kind (banner, fullscreen, splash, rewarded video and a
 * custom native slot) for the SDK. initAd builds one AdInst per non-empty ID array through the
 * subclass hook genAd, groups them into a banner-type list and a fullscreen-type list, attaches
 * one shared listener and starts a ticker that calls tick on every instance every 5 seconds and
 * refreshes the current banner every 30 seconds. Callers may store one-shot bit flags per ad type
 * with setState; the show methods read and clear them to target a specific instance, or else pick
 * the ready instance with the highest getRevenue. When no fullscreen or video ad is ready, the
 * failure is counted and a cross-promotion ad may be shown instead. The field bannerShowing is
 * shared by the listener, the ticker and the banner methods, so a banner can be shown again after
 * a fullscreen ad closes.
 */
package com.lanmera.sdk.sdk.ad;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.lanmera.sdk.sdk.recommend.RecommendControl;
import com.lanmera.sdk.sdk.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告控制器
 */
public class AdCtrl {
    private static final String TAG = "XASdk-AD";

    /**
     * Instances that fill the banner slot (banner, native banner, native big, template big,
     * template banner); the listener uses membership here to decide when to record and clear
     * banners.
     */
    protected List<AdInst> bannerTypeList = new ArrayList<AdInst>();
    /**
     * Fullscreen instances (inters, native inters, inters video, template inters); while any of
     * them has isShow set, the listener refuses banners, and closing one re-shows the recorded
     * banner.
     */
    protected List<AdInst> intersTypeList = new ArrayList<AdInst>();

    // 广告实例

    protected AdInst bannerAd;
    protected AdInst nativeBannerAd;
    protected AdInst nativeBigAd;

    protected AdInst splashAd;
    protected AdInst intersAd;
    protected AdInst nativeIntersAd;
    protected AdInst intersVideoAd;

    protected AdInst videoAd;
    protected AdInst nativeDIYAd;

    protected AdInst nativeTmpIntersAd;
    protected AdInst nativeTmpBigAd;
    protected AdInst nativeTmpBannerAd;

    /**
     * Set by the listener when the video, splash or inters-video instance shows; cleared 2 seconds
     * after any instance other than bannerAd hides.
     */
    protected boolean adShowingExit;


    // 所有开启的广告实例
    protected List<AdInst> allAdList = new ArrayList<AdInst>();

    /**
     * Replaced with a fresh timer by its own onFinish, so ticking continues past the timer's total
     * length.
     */
    protected AdTickCounter tickCounter;

    // 配置信息
    protected AdInst bannerShowing = null; // 当前正在显示的BANNER实例
    /**
     * Created in the constructor and read only by smartShowSplash; the other methods fetch the
     * control object from XASdkAD.Inst().getControl() on each call.
     */
    private final XASdkADControl control;

    /**
     * Each ID array is read only by initAd, which shuffles it in place; null or empty means no
     * instance of that kind is created, so the array must be set before initAd runs.
     */
    protected String[] bannerIdList;
    protected String[] nativeBannerIdList;
    protected String[] nativeBigIdList;

    protected String[] splashIdList;
    protected String[] intersIdList;
    protected String[] nativeIntersIdList;
    protected String[] intersVideoIdList;

    protected String[] videoIdList;
    protected String[] nativeDIYIdList;

    protected String[] nativeTmpIntersIdList;
    protected String[] nativeTmpBigIdList;
    protected String[] nativeTmpBannerIdList;


    /**
     * Per-type event parameters stored by setAdEvent and attached to the chosen instance just
     * before it shows; splash reuses intersEventParams.
     */
    protected JSONObject bannerEventParams = null;
    protected JSONObject intersEventParams = null;
    protected JSONObject videoEventParams = null;
    protected JSONObject diyEventParams = null;

    // 一次性的广告类型标志位参数（比如事件上报参数），外部设值，广告实例操作后恢复默认值
    protected int[] typeStates = new int[AdInst.AdType.AdTypeEnd_ENUM.ordinal()];

    // 广告实例的回调对象
    protected AdInst.Listener listener;

    protected long lastBannerShowTime = 0; // 最近一次显示banner的时间，0表示不刷新

    protected XASdkAD.ShowResult smartBannerResult; // 智能Banner显示的回调

    public AdCtrl() {
        for (int i = 0; i < typeStates.length; ++i)
            typeStates[i] = 0;
        // Only smartShowSplash uses this instance.
        control = new XASdkADControl();
    }

    // 洗牌
    private void shuffleIds(String[] ids) {
        // Arrays of 0 or 1 entries are left as they are; longer arrays swap every position with a
        // random one, changing the caller's array, so the ID order passed to init differs between
        // runs.
        if (ids.length <= 1) return;
        for (int i = 0; i < ids.length; ++i) {
            int m = new Random().nextInt(ids.length);
            String t = ids[i];
            ids[i] = ids[m];
            ids[m] = t;
        }
    }

    /**
     * genAd returns null in this class, so without a subclass override every slot stays null and
     * is left out of every list.
     */
    private AdInst createAdWithType(AdInst.AdType adType, AdInst.InstType instType, String[] ids) {
        AdInst ad = genAd(instType);
        if (ad != null)
            ad.init(adType, instType, ids);
        return ad;
    }

    /**
     * Each configured kind is created once and added to allAdList, and banner and fullscreen kinds
     * also join their type list; video, splash and DIY join only allAdList, so the listener's
     * banner and fullscreen handling never applies to them. Each call appends to the lists and
     * starts a ticker.
     */
    public void initAd() {
        if (bannerIdList != null && bannerIdList.length > 0) {
            shuffleIds(bannerIdList);
            bannerAd = createAdWithType(AdInst.AdType.AdTypeBanner, AdInst.InstType.AdInstBanner, bannerIdList);
            if (bannerAd != null) {
                allAdList.add(bannerAd);
                bannerTypeList.add(bannerAd);
            }
        }

        if (nativeBannerIdList != null && nativeBannerIdList.length > 0) {
            shuffleIds(nativeBannerIdList);
            nativeBannerAd = createAdWithType(AdInst.AdType.AdTypeBanner, AdInst.InstType.AdInstNativeBanner, nativeBannerIdList);
            if (nativeBannerAd != null) {
                allAdList.add(nativeBannerAd);
                bannerTypeList.add(nativeBannerAd);
            }
        }

        if (nativeBigIdList != null && nativeBigIdList.length > 0) {
            shuffleIds(nativeBigIdList);
            nativeBigAd = createAdWithType(AdInst.AdType.AdTypeBanner, AdInst.InstType.AdInstNativeBig, nativeBigIdList);
            if (nativeBigAd != null) {
                allAdList.add(nativeBigAd);
                bannerTypeList.add(nativeBigAd);
            }
        }

        if (intersIdList != null && intersIdList.length > 0) {
            shuffleIds(intersIdList);
            intersAd = createAdWithType(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstInters, intersIdList);
            if (intersAd != null) {
                allAdList.add(intersAd);
                intersTypeList.add(intersAd);
            }
        }

        if (nativeIntersIdList != null && nativeIntersIdList.length > 0) {
            shuffleIds(nativeIntersIdList);
            nativeIntersAd = createAdWithType(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstNativeInters, nativeIntersIdList);
            if (nativeIntersAd != null) {
                allAdList.add(nativeIntersAd);
                intersTypeList.add(nativeIntersAd);
            }
        }

        if (intersVideoIdList != null && intersVideoIdList.length > 0) {
            shuffleIds(intersVideoIdList);
            intersVideoAd = createAdWithType(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstIntersVideo, intersVideoIdList);
            if (intersVideoAd != null) {
                allAdList.add(intersVideoAd);
                intersTypeList.add(intersVideoAd);
            }
        }

        if (videoIdList != null && videoIdList.length > 0) {
            shuffleIds(videoIdList);
            videoAd = createAdWithType(AdInst.AdType.AdTypeVideo, AdInst.InstType.AdInstVideo, videoIdList);
            if (videoAd != null) allAdList.add(videoAd);
        }


        if (splashIdList != null && splashIdList.length > 0) {
            shuffleIds(splashIdList);
            splashAd = createAdWithType(AdInst.AdType.AdTypeSplash, AdInst.InstType.AdInstSplash, splashIdList);
            if (splashAd != null) allAdList.add(splashAd);
        }
        if (nativeTmpBigIdList != null && nativeTmpBigIdList.length > 0) {
            shuffleIds(nativeTmpBigIdList);
            nativeTmpBigAd = createAdWithType(AdInst.AdType.AdTypeBanner, AdInst.InstType.AdInstNativeTmpBig, nativeTmpBigIdList);
            if (nativeTmpBigAd != null) {
                allAdList.add(nativeTmpBigAd);
                bannerTypeList.add(nativeTmpBigAd);
            }
        }
        if (nativeTmpIntersIdList != null && nativeTmpIntersIdList.length > 0) {
            shuffleIds(nativeTmpIntersIdList);
            nativeTmpIntersAd = createAdWithType(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstNativeTmpInters, nativeTmpIntersIdList);
            if (nativeTmpIntersAd != null) {
                allAdList.add(nativeTmpIntersAd);
                intersTypeList.add(nativeTmpIntersAd);
            }
        }
        if (nativeTmpBannerIdList != null && nativeTmpBannerIdList.length > 0) {
            shuffleIds(nativeTmpBannerIdList);
            nativeTmpBannerAd = createAdWithType(AdInst.AdType.AdTypeBanner, AdInst.InstType.AdInstNativeTmpBanner, nativeTmpBannerIdList);
            if (nativeTmpBannerAd != null) {
                allAdList.add(nativeTmpBannerAd);
                bannerTypeList.add(nativeTmpBannerAd);
            }
        }

        if (nativeDIYIdList != null && nativeDIYIdList.length > 0) {
            shuffleIds(nativeDIYIdList);
            nativeDIYAd = createAdWithType(AdInst.AdType.AdTypeDIY, AdInst.InstType.AdInstNativeDIY, nativeDIYIdList);
            if (nativeDIYAd != null) allAdList.add(nativeDIYAd);
        }


        // One listener object is shared by every instance; show returns whether the instance may
        // go on showing, and the other callbacks update the shared state after the fact.
        listener = new AdInst.Listener() {
            @Override
            public boolean show(AdInst inst) {
                // Interstitial-type instances never change bannerShowing, so the banner shown
                // before them is still recorded when they close.
                // 全屏广告显示: 保留正在显示的banner，全屏广告关闭时重新显示这个banner
                // The banner is recorded as showing before the check for a fullscreen ad. A
                // refused banner is still re-shown by onHide when the fullscreen ad closes.
                if (bannerTypeList.indexOf(inst) != -1) {
                    bannerShowing = inst;

                    // Any fullscreen instance still showing blocks the banner, but bannerShowing
                    // was already set above, so onHide brings it back later.
                    for (AdInst ad : intersTypeList) {
                        if (ad.isShow) return false; // 已存在全屏广告显示，不再显示BANNER
                    }

                    // 此时一定是这样的：还没有banner显示，而且没有全屏广告显示，为Banner广告开放显示通道
                    for (AdInst ad : bannerTypeList) {
                        // Hiding every other banner-type instance keeps at most one banner kind
                        // visible through this path.
                        if (ad != inst) {
                            ad.hide();
                        }
                    }
                }

                // Only these three kinds raise adShowingExit; plain and native interstitials do
                // not.
                if (inst == videoAd || inst == splashAd || inst == intersVideoAd) {
                    adShowingExit = true;
                }
                return true;
            }

            @Override
            public boolean hide(AdInst inst) {
                // A hide of the plain banner schedules no reset; every other hide posts a 2000 ms
                // delayed clear of adShowingExit.
                if (inst == bannerAd) return true;
                // Handler() binds to the calling thread's Looper, so hide must run on a thread
                // that has one, normally the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adShowingExit = false;
                    }
                }, 2000);
                return true;
            }

            @Override
            public void onShow(AdInst inst, boolean success, XASdkADEvent event) {
                // The recorded time drives the 30-second refresh check in AdTickCounter.onTick.
                if (bannerTypeList.indexOf(inst) != -1) {
                    // 显示banner的特殊行为
                    lastBannerShowTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onHide(AdInst inst) {
                if (intersTypeList.indexOf(inst) != -1) {
                    // 全屏广告关闭
                    if (bannerShowing != null) bannerShowing.show(null); //重新显示banner
                }
            }

            @Override
            public void onAdClick(AdInst adInst) {
                // Any click on any instance raises maxAdClick; nothing in this class clears it.
                maxAdClick = true;
            }
        };

        // Listeners are attached only after all instances exist, so a callback never sees a
        // half-filled type list.
        for (AdInst b : allAdList) {
            b.setListener(listener);
        }

        preload();
    }

    public void preload() {
        // The total of 999999999 ms is about 11.6 days with a tick every 5000 ms; onFinish starts
        // a new timer, so in effect the ticker never stops. CountDownTimer also needs a Looper
        // thread.
        tickCounter = new AdTickCounter(999999999, 5000);
        tickCounter.start();
    }

    // 重写此方法
    protected AdInst genAd(AdInst.InstType type) {
        // Subclasses map each InstType to a concrete AdInst; returning null for a type disables
        // it.
        return null;
    }

    protected boolean isRemoveAd = false;

    /**
     * Reads the fullscreen flags without clearing them. Bit 1 targets native or template inters,
     * bit 2 inters video, bit 4 plain inters, checked in that order so the first set bit decides;
     * e.g. state 6 uses only bit 2 and asks about inters video. With none of them set, any usable
     * fullscreen instance returns true.
     */
    public boolean getIntersFlag() {
        int state = getState(AdInst.AdType.AdTypeInters);

        long now = System.currentTimeMillis();
        if ((state & 1) > 0) {

            return getInstFlag(nativeIntersAd, now) || getInstFlag(nativeTmpIntersAd, now);

        } else if ((state & 2) > 0) {
            return getInstFlag(intersVideoAd, now);

        } else if ((state & 4) > 0) {
            return getInstFlag(intersAd, now);
        } else {


            for (AdInst ad : intersTypeList) {
                if (getInstFlag(ad, now)) return true;
            }
        }

        return false;
    }

    /**
     * An instance is usable when it exists, reports getFlag, its type is enabled by the SDK
     * control and more than getInstShowSpace ms have passed since its last hide; e.g. space 30000
     * and a hide 20000 ms ago gives false. Math.abs makes a last-hide time ahead of now count by
     * distance as well.
     */
    private boolean getInstFlag(AdInst inst, long now) {
        boolean flag = false;
        XASdkADControl control = XASdkAD.Inst().getControl();
        if (inst != null && inst.getFlag() && control.checkInstEnable(inst.instType)) {
            long space = control.getInstShowSpace(inst.instType);
            if (Math.abs(now - inst.getLastHideTime()) > space) {
                flag = true;
            }
        }
        return flag;
    }

    // 显示全屏广告：有局部优先使用局部，没有局部就智能使用非局部
    public void showInters(final XASdkAD.ShowResult result) {
        // This pre-check uses getState, so an early failure leaves the caller's flags set for the
        // next attempt.
        boolean flag = getIntersFlag();

        if (!flag) {
            // countFailLoad runs before isShowRecommend, so the failure just counted can affect
            // whether the cross-promotion ad shows; result gets onError only when no promotion is
            // shown.
            RecommendControl.Inst().countFailLoad("inter");
            if (RecommendControl.Inst().isShowRecommend("inter")){
                RecommendManager.inst().showRandomInter();
            }else {
                if (result != null) result.onError();
            }
            return;
        }



        // Flags are cleared here so each setState applies to a single show call.
        int state = getAndResetState(AdInst.AdType.AdTypeInters);
        long now = System.currentTimeMillis();

        // Each targeted branch ends in a return, either showing its instance or falling back to
        // promotion or onError; it never drops through to the preference bits below.
        if ((state & 1) > 0) { // NativeIntersAd
            if (getInstFlag(nativeIntersAd, now)) {
                nativeIntersAd.show(result);
                return;
            } else if (getInstFlag(nativeTmpIntersAd, now)) {
                nativeTmpIntersAd.show(result);
                return;
            }
            RecommendControl.Inst().countFailLoad("inter");
            if (RecommendControl.Inst().isShowRecommend("inter")){
                RecommendManager.inst().showRandomInter();
            }else {
                if (result != null) result.onError();
            }
            return;
        } else if ((state & 2) > 0) {  //  IntersVideoAd
            if (getInstFlag(intersVideoAd, now)) {
                intersVideoAd.show(result);
                return;
            }
            RecommendControl.Inst().countFailLoad("inter");
            if (RecommendControl.Inst().isShowRecommend("inter")){
                RecommendManager.inst().showRandomInter();
            }else {
                if (result != null) result.onError();
            }
            return;
        } else if ((state & 4) > 0) {  // IntersAd

            if (getInstFlag(intersAd, now)) {
                intersAd.show(result);
                return;
            }

            RecommendControl.Inst().countFailLoad("inter");
            if (RecommendControl.Inst().isShowRecommend("inter")){
                RecommendManager.inst().showRandomInter();
            }else {
                if (result != null) result.onError();
            }
            return;
        }

        // Reached only when bits 1, 2 and 4 are all clear. Bits 16, 8 and 32 prefer inters video,
        // native inters and plain inters in that order, checking only getFlag, with no enable or
        // spacing check; e.g. state 24 tries inters video first, then native inters.
        if ((state & 16) > 0) {
            // 优先show video
            if (intersVideoAd != null && intersVideoAd.getFlag()) {
                intersVideoAd.show(result);
                return;
            }
        }

        if ((state & (1 << 3)) > 0) {
            if (nativeIntersAd != null && nativeIntersAd.getFlag()) {
                nativeIntersAd.show(result);
                return;
            }
        }

        // If no preference bit matches a ready instance, the choice drops to the revenue-based
        // selection with the same cleared state.
        if ((state & 32) > 0) {
            // 优先show intersAd
            if (intersAd != null && intersAd.getFlag()) {
                intersAd.show(result);
                return;
            }
        }

        //播放 (当局部游戏中配置不全时，优先根据getRevenue方法展示 )

        smartShowInters(state, result);
    }


    // 根据事件参数智能控制显示
    public void smartShowInters(int state, final XASdkAD.ShowResult result) {
        // Candidates are fullscreen instances that pass getFlag and the show-space wait (the
        // enable check is not applied here); the list is sorted by getRevenue from high to low and
        // the first is shown, e.g. revenues 0.8 and 1.2 pick the 1.2 instance.
        Log.d(TAG, "smartShowInters: ===========================");
        long now = System.currentTimeMillis();
        XASdkADControl control = XASdkAD.Inst().getControl();
        List<AdInst> adList = new ArrayList<AdInst>();

        for (AdInst adInst : intersTypeList) {
            if (adInst != null && adInst.getFlag()) {
                long space = control.getInstShowSpace(adInst.instType);
                if (Math.abs(now - adInst.getLastHideTime()) > space) {
                    Log.d(TAG, "getRevenue: " + adInst + adInst.getRevenue());
                    adList.add(adInst);
                }
            }
        }


        // No candidates: same count-then-promote-or-error path as showInters.
        if (adList.size() == 0) {
            RecommendControl.Inst().countFailLoad("inter");
            if (RecommendControl.Inst().isShowRecommend("inter")){
                RecommendManager.inst().showRandomInter();
            }else {
                if (result != null) result.onError();
            }
            return;
        }
        Collections.sort(adList, new Comparator<AdInst>() {
            @Override
            public int compare(AdInst adInst1, AdInst adInst2) {
                if (adInst1.getRevenue() > adInst2.getRevenue()) {
                    return -1;
                }
                return 1;
            }
        });

        AdInst adInst = adList.get(0);
        // intersEventParams and the already-cleared state travel with the instance into show.
        adInst.setEventParams(intersEventParams);
        adInst.setState(state);
        adInst.show(result);
    }

    /**
     * Adds getInst's result whenever the type is enabled, even if that instance was never created;
     * smartShowBanner skips the null entries.
     */
    private void checkAddInstList(List<AdInst> adList, AdInst.InstType instType) {
        if (XASdkAD.Inst().getControl().checkInstEnable(instType)) {
            adList.add(getInst(instType));
        }
    }

    // 显示Banner
    public void showBanner(XASdkAD.ShowResult result) {
        // With a banner already current this only uses up the banner flags; result is not called.
        if (bannerShowing != null) {
            // 已有banner显示，只清除标志位
            getAndResetState(AdInst.AdType.AdTypeBanner);
            return;
        }

        XASdkADControl control = XASdkAD.Inst().getControl();
        List<AdInst> adList = new ArrayList<AdInst>();
        // Read without clearing, because smartShowBanner clears it.
        int state = getState(AdInst.AdType.AdTypeBanner);

        checkAddInstList(adList, AdInst.InstType.AdInstBanner);
        checkAddInstList(adList, AdInst.InstType.AdInstNativeBanner);
        checkAddInstList(adList, AdInst.InstType.AdInstNativeTmpBanner);

        // Bit 1 of the banner state lets the large native formats compete with the regular
        // banners.
        if (((state) & (1 << 0)) > 0) {  // NativeBigAd
            checkAddInstList(adList, AdInst.InstType.AdInstNativeBig);
            checkAddInstList(adList, AdInst.InstType.AdInstNativeTmpBig);
        }
        smartShowBanner(adList, result);
    }

    /**
     * Ready entries are sorted by getRevenue from high to low. If none is ready, the first
     * non-null entry is shown anyway, letting that instance deal with being unready; if every
     * entry is null nothing is shown and result is never called.
     */
    private void smartShowBanner(List<AdInst> list, final XASdkAD.ShowResult result) {
        int state = getAndResetState(AdInst.AdType.AdTypeBanner);
        smartBannerResult = result;

        List<AdInst> adList = new ArrayList<AdInst>();
        for (AdInst adInst : list) {
            if (adInst != null && adInst.getFlag()) {
                adList.add(adInst);
            }
        }
        Collections.sort(adList, new Comparator<AdInst>() {
            @Override
            public int compare(AdInst adInst1, AdInst adInst2) {
                if (adInst1.getRevenue() > adInst2.getRevenue()) {
                    return -1;
                }
                return 1;
            }
        });

        AdInst adInst = null;
        if (adList.size() <= 0) {// 没有可用广告时，取第一个非空实例
            for (AdInst adI : list) {
                if (adI != null) {
                    adInst = adI;
                    break;
                }
            }
        } else
            adInst = adList.get(0);


        if (adInst != null) {
            adInst.setEventParams(bannerEventParams);
            adInst.setState(state);
            adInst.show(result);
        }
    }

    // 隐藏Banner
    private void smartHideBanner() {
        // Clearing bannerShowing stops the ticker's refresh and lets the next showBanner choose
        // again.
        if (bannerShowing != null) {
            bannerShowing.hide();
            bannerShowing = null;
        }
    }

    public void hideBanner() {
        smartHideBanner();
    }

    /**
     * Only getFlag is checked; no show-space wait applies to the rewarded video.
     */
    public boolean getVideoFlag() {
        return (videoAd != null && videoAd.getFlag());
    }

    //showVideo显示规则

    public boolean getWhichVideoFlag() {
        // True when the rewarded video or a native or plain interstitial can stand in; the log
        // lines evaluate getInstFlag a second time only for output.
        long now = System.currentTimeMillis();

        Log.d(TAG, "getVideoFlag(): " + getVideoFlag());
        Log.d(TAG, "getInstFlag(intersAd, now)" + getInstFlag(intersAd, now));
        Log.d(TAG, "getInstFlag(nativeIntersAd, now)" + getInstFlag(nativeIntersAd, now));

        return getVideoFlag() || getInstFlag(nativeIntersAd, now) || getInstFlag(intersAd, now);
    }


    public void showVideo(final XASdkAD.ShowResult result) {

        // The video flags are cleared on every call, even when nothing can be shown.
        int state = getAndResetState(AdInst.AdType.AdTypeVideo);


        if (getWhichVideoFlag()) {

            // pickVideoOrInters chooses by LOADED state and revenue, not by the flags checked just
            // above.
            AdInst adinst = pickVideoOrInters();

            if (adinst != null) {
                adinst.setEventParams(videoEventParams);
                adinst.setState(state);
                adinst.show(result);

                // A non-video winner is marked as giving a reward after show is called, so a
                // fullscreen ad still grants the video reward.
                if (adinst != videoAd) {
                    Log.d(TAG, "非激励视频奖励");
                    adinst.setAsReward(true);
                }

                return;
            } else {
                Log.d(TAG, "no video can play");
            }


            // When pickVideoOrInters finds nothing, the call ends here without calling result.
            return;

        }
        // When a promotion is shown instead, result immediately gets a successful reward event of
        // type AdTypeVideo; otherwise result gets null.
        RecommendControl.Inst().countFailLoad("video");
        if (RecommendControl.Inst().isShowRecommend("video")){
            RecommendManager.inst().showRandomInter();
            XASdkADEvent event = new XASdkADEvent();
            event.isReward = true;
            event.type = AdInst.AdType.AdTypeVideo;
            event.success = true;
            if (result != null) result.onResult(event);
            Log.d(TAG, "互推奖励");
        }else {
            if (result != null) result.onResult(null);
        }
    }

    public boolean getDIYFlag() {
        return (nativeDIYAd != null && nativeDIYAd.getFlag());
    }

    /**
     * The DIY flags are cleared only when the ad is actually shown.
     */
    public void showDIY(final XASdkAD.ShowResult result) {
        if (getDIYFlag()) {
            nativeDIYAd.setEventParams(diyEventParams);
            nativeDIYAd.setState(getAndResetState(AdInst.AdType.AdTypeDIY));
            nativeDIYAd.show(result);
            return;
        }

        if (result != null) result.onResult(null);
    }

    public void hideDIY() {
        if (nativeDIYAd != null) nativeDIYAd.hide();
    }

    public void showSplash(XASdkAD.ShowResult result) {
        Log.d(TAG, "@showSplash");
        smartShowSplash(result);
    }

    public void smartShowSplash(final XASdkAD.ShowResult result) {
        // Splash flags are cleared first, so they are used up even when the method ends in
        // onError.
        int state = getAndResetState(AdInst.AdType.AdTypeSplash);

        // Fails early only when neither the splash nor any fullscreen instance is usable.
        if (!getSplashFlag() && !getIntersFlag()) {
            if (result != null) result.onError();
            Log.e(TAG, "result: onError");
            return;
        }
        long now = System.currentTimeMillis();
        List<AdInst> adList = new ArrayList<AdInst>();

        // Every ready fullscreen instance gets the SDK-level event parameter scene set for its ad
        // type before it competes with the splash on revenue.
        for (AdInst adInst : intersTypeList) {
            if (adInst != null && adInst.getFlag()) {
                long space = control.getInstShowSpace(adInst.instType);
                if (Math.abs(now - adInst.getLastHideTime()) > space) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("scene", "xa_in_out");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    XASdkAD.Inst().setAdEventParams(adInst.type, obj);
                    adList.add(adInst);
                    Log.d(TAG, adInst + " getRevenue: " + adInst.getRevenue());
                }
            }
        }
        //////////////////开屏广告放入最后/////////////////////
        if (splashAd != null && splashAd.getFlag()) {
            // The splash must pass the same show-space wait as the fullscreen candidates.
            long space = control.getInstShowSpace(splashAd.instType);
            if (Math.abs(now - splashAd.getLastHideTime()) > space) {
                adList.add(splashAd);
                Log.d(TAG, splashAd + "getRevenue: " + splashAd.getRevenue());
            }
        }
        //////////////////////////////////////////

        if (adList.size() == 0) {
            if (result != null) result.onError();
            return;
        }

        // Fullscreen instances and the splash compete on getRevenue alone; the highest goes first.
        Collections.sort(adList, new Comparator<AdInst>() {
            @Override
            public int compare(AdInst adInst1, AdInst adInst2) {
                if (adInst1.getRevenue() > adInst2.getRevenue()) {
                    return -1;
                }
                return 1;
            }
        });


        AdInst adInst = adList.get(0);
        // The winner, even the splash, carries intersEventParams and the cleared splash state.
        adInst.setEventParams(intersEventParams);
        adInst.setState(state);

        adInst.show(result);
    }

    /**
     * Set by the listener's onAdClick.
     */
    protected boolean maxAdClick = false;

    class AdTickCounter extends CountDownTimer {

        public AdTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every instance gets tick every 5 seconds whether or not it is shown.
            for (AdInst ad : allAdList) {
                ad.tick();
            }

            // Refresh runs only after a banner has shown at least once and one is still current.
            if (lastBannerShowTime > 0 && bannerShowing != null) {
                long now = System.currentTimeMillis();
                // Ticks land every 5 seconds, so a refresh fires between 30 and 35 seconds after
                // the last show.
                if (Math.abs(now - lastBannerShowTime) >= 30000) { //30秒刷新一次
                    // The time is reset before refreshing so the next refresh is at least 30
                    // seconds away.
                    lastBannerShowTime = now;
                    refreshBanner();
                }
            }
        }

        @Override
        public void onFinish() {
            // Starts a new timer of the same length and interval so the 5-second ticking keeps
            // going.
            tickCounter = new AdTickCounter(999999999, 5000);
            tickCounter.start();
        }
    };

    //////////////////////////////Banner广告运营的简单刷新逻辑//////////////////////////////////////

    private void refreshBanner() {
        Log.d(TAG, "refreshBanner");
        // Saved before hideBanner sets bannerShowing to null; the caller in onTick has already
        // made sure it is non-null.
        AdInst backup = bannerShowing;
        hideBanner();

        for (AdInst ad : bannerTypeList) {
            if (ad != null) {
                // The banner instances get one more tick before the choice is made again.
                ad.tick();
            }
        }
        // The old banner's state is put back as the banner flags, so showBanner, which now sees no
        // current banner, chooses with the same flags and reports to the same result.
        typeStates[AdInst.AdType.AdTypeBanner.ordinal()] = backup.state;
        showBanner(backup.result);
    }

    /////////////////////////设置广告实例事件参数/////////////////////////////////////////////////////

    public boolean getSplashFlag() {
        return (splashAd != null && splashAd.getFlag());
    }

    /**
     * Splash is not handled here, so parameters passed for it are dropped.
     */
    public void setAdEvent(AdInst.AdType type, JSONObject params) {
        switch (type) {
            case AdTypeBanner:
                bannerEventParams = params;
                break;
            case AdTypeInters:
                intersEventParams = params;
                break;

            case AdTypeVideo:
                videoEventParams = params;
                break;
            case AdTypeDIY:
                diyEventParams = params;
                break;
        }

    }

    /**
     * Video and DIY have no case and yield null, like any type whose instance was never created.
     */
    public AdInst getInst(AdInst.InstType instType) {
        switch (instType) {
            case AdInstBanner:
                return bannerAd;
            case AdInstIntersVideo:
                return intersVideoAd;
            case AdInstSplash:
                return splashAd;
            case AdInstInters:
                return intersAd;
            case AdInstNativeBig:
                return nativeBigAd;
            case AdInstNativeBanner:
                return nativeBannerAd;
            case AdInstNativeInters:
                return nativeIntersAd;
            case AdInstNativeTmpInters:
                return nativeTmpIntersAd;
            case AdInstNativeTmpBig:
                return nativeTmpBigAd;
            case AdInstNativeTmpBanner:
                return nativeTmpBannerAd;
        }
        return null;
    }

    ///////////////////////////////////// 广告对外集成接口//////////////////////////

    public void show(AdInst.AdType type, XASdkAD.ShowResult result) {
        // Hides the type-specific methods; Splash and DIY are reached only through this switch or
        // their own public methods.
        switch (type) {
            case AdTypeBanner: {
                showBanner(result);
                break;
            }
            case AdTypeInters: {
                showInters(result);
                break;
            }
            case AdTypeSplash: {
                showSplash(result);
                break;
            }
            case AdTypeVideo: {
                showVideo(result);
                break;
            }
            case AdTypeDIY: {
                showDIY(result);
                break;
            }
        }
    }

    /**
     * Only banner and DIY can be hidden from outside; other types are left to close themselves.
     */
    public void hide(AdInst.AdType type) {
        switch (type) {
            case AdTypeBanner: {
                hideBanner();
                break;
            }
            case AdTypeDIY: {
                hideDIY();
                break;
            }
        }
    }

    /**
     * Banner always reports available, since showBanner handles the no-instance case itself.
     */
    public boolean getFlag(AdInst.AdType type) {
        switch (type) {
            case AdTypeBanner:
                return true;
            case AdTypeInters:
                return getIntersFlag();
            case AdTypeVideo:
                return getVideoFlag();
            case AdTypeDIY:
                return getDIYFlag();
            case AdTypeSplash:
                return getSplashFlag();
        }
        return false;
    }

    ///////////////////////////////////////////////

    public int getAndResetState(AdInst.AdType type) {
        // Reads and zeroes the flags in one step, so a second caller sees 0.
        int state = typeStates[type.ordinal()];
        typeStates[type.ordinal()] = 0;
        return state;
    }

    public int getState(AdInst.AdType type) {
        return typeStates[type.ordinal()];
    }

    /**
     * Replaces the stored flags rather than adding to them; e.g. setState(type, 4) after
     * setState(type, 1) leaves 4.
     */
    public void setState(AdInst.AdType type, int state) {
        typeStates[type.ordinal()] = state;
    }

    public void setRemoveAd(boolean b) {
        isRemoveAd = b;
    }

    /**
     * Only instances whose loadState is LOADED take part, with no getFlag, enable or spacing
     * check; the video, plain inters and native inters are listed in that order and compareMaxAd
     * picks the winner.
     */
    public AdInst pickVideoOrInters() {
        showVideoList = new ArrayList<>();

        if (videoAd != null && videoAd.loadState == AdInst.LoadState.LOADED) {
            Log.d(TAG, "add videoAd");
            AdStatus model = new AdStatus();
            model.instType = AdInst.InstType.AdInstVideo;
            model.revenue = videoAd.getRevenue();
            showVideoList.add(model);
        }
        if (intersAd != null && intersAd.loadState == AdInst.LoadState.LOADED) {
            Log.d(TAG, "add intersAd");
            AdStatus model = new AdStatus();
            model.instType = AdInst.InstType.AdInstInters;
            model.revenue = intersAd.getRevenue();
            showVideoList.add(model);
        }
        if (nativeIntersAd != null && nativeIntersAd.loadState == AdInst.LoadState.LOADED) {
            Log.d(TAG, "add nativeIntersAd");
            AdStatus model = new AdStatus();
            model.instType = AdInst.InstType.AdInstNativeInters;
            model.revenue = nativeIntersAd.getRevenue();
            showVideoList.add(model);
        }

        AdStatus status = compareMaxAd(showVideoList);
        switch (status.instType) {
            case AdInstVideo:
                return this.videoAd;
            case AdInstInters:
                return this.intersAd;
            case AdInstNativeInters:
                return this.nativeIntersAd;
        }
        return null;
    }

    /**
     * Rebuilt from scratch by each pickVideoOrInters call.
     */
    private List<AdStatus> showVideoList;

    /**
     * A snapshot of one candidate's type and revenue, taken when the list is built.
     */
    protected class AdStatus {
        AdInst.InstType instType;
        double revenue;
    }

    /**
     * An empty list gives null and a single entry is returned as is. Otherwise max starts with
     * revenue 0, and the <= test lets a later candidate replace an equal one, so with revenues
     * video 1.0 and inters 1.0 the inters wins.
     */
    private AdStatus compareMaxAd(List<AdStatus> list) {
        AdStatus max = new AdStatus();
        if (list.size() == 0) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            for (AdStatus status : list) {
                if (max.revenue <= status.revenue) {
                    max = status;
                }
                Log.d(TAG, "compareMaxAd: " + status.instType + " revenue: " + status.revenue);
            }
        }
        Log.d(TAG, "the max ad is: " + max.instType);
        return max;
    }


}
