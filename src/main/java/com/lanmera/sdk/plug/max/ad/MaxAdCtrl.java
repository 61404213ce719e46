/*
 * Runs AppLovin MAX ads for the SDK from one shared instance, and can swap in other ad unit ids
 * for new users or fall back to AdMob. init counts login days, parses semicolon-separated ad unit
 * ids from the meta params, then starts AppLovin. On success it builds the ad instances on the UI
 * thread, fetches a remote rule that picks new-user or regular id lists, and attaches the fail and
 * load listeners. Each show is counted in persistent storage, and once the count reaches the
 * threshold the instance goes back to its regular ids. A failed load stops all MAX loading and
 * hands off to the admob plug, while an instance failure can replace the inters or video instance
 * with an AdMob one.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.lanmera.sdk.plug.max.ad.diy.NativeDIYBig;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdCtrl;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADControl;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdCtrl extends AdCtrl {
	private static final String TAG = "XASdk-MaxAdCtrl";
	/**
	 * Shared instance returned by Inst(); all the state below lives on it.
	 */
	private static final MaxAdCtrl inst = new MaxAdCtrl();
	/**
	 * Last remote rule string split on ';', expected as six integers in condition/times pairs for
	 * inters, video and native inters.
	 */
	private String[] config;
	/**
	 * Number of distinct calendar days the app has started, bumped once by countLoginDay during
	 * init; rule 2 in chooseId compares it against a day threshold.
	 */
	private int dayCount;
	private String[] newInterIdList;
	private String[] newVideoIdList;
	private String admobIntersId;
	private String admobVideoId;
	/**
	 * Makes setAdmobAdParams copy the AdMob id lists from the ad control only on the first
	 * failure.
	 */
	private boolean isSetAdmobId;
	private String[] newNativeIntersIdList;
	/**
	 * Regular MAX id lists; initAd gives each id its own instance, and chooseId falls back to
	 * these when no new-user list applies.
	 */
	private String[] biddingNativeTmpIntersIdList;
	private String[] biddingNativeIntersIdList;
	protected String[] adMobIntersIdList;
	protected String[] adMobVideoIdList;
	private String[] biddingIntersIdList;
	private Context context;
	private AppOpenManager appOpenManager;
	private MaxAdInst.AdListener adListener;
	/**
	 * Set true in onLoad once any MAX instance reports a successful load.
	 */
	private boolean goon = false;
	public static MaxAdCtrl Inst() {
		return inst;
	}


	public void parseParams(XAParams meta) {

		String bannerAdId = "";
		String intersVideoAdId = "";
		String videoAdId = "";
		String nativeTmpBigAdId = "";
		String nativeTmpInterAdId = "";
		String nativeBannerAdId = "";
		String nativeBigAdId = "";
		String nativeIntersAdId = "";
		String nativeDIYTempId = "";

		// A missing or empty key leaves the matching list as it was; a value such as "a;b" becomes
		// {"a","b"}.
		if (meta.contains("MAX_AD_BANNER_POS_ID")) {
			bannerAdId = meta.getString("MAX_AD_BANNER_POS_ID");
		}
		if (bannerAdId.length() > 0) {
			bannerIdList = bannerAdId.split(";");
		}

		if (meta.contains("MAX_AD_INTER_POS_ID")) {
			intersVideoAdId = meta.getString("MAX_AD_INTER_POS_ID");
		}
		// The raw string is kept so IdControl can restore the regular ids after the new-user
		// threshold; intersCtl must already exist here, which init arranges.
		intersCtl.oldId = intersVideoAdId;
		if (intersVideoAdId.length() > 0) {
			biddingIntersIdList = intersVideoAdId.split(";");
		}

		if (meta.contains("MAX_AD_VIDEO_POS_ID")) {
			videoAdId = meta.getString("MAX_AD_VIDEO_POS_ID");
		}
		videoCtl.oldId = videoAdId;
		if (videoAdId.length() > 0) {
			videoIdList = videoAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_TEMP_BIG_ID")) {
			nativeTmpBigAdId = meta.getString("MAX_AD_NATIVE_TEMP_BIG_ID");
		}
		if (nativeTmpBigAdId.length() > 0) {
			nativeTmpBigIdList = nativeTmpBigAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_TEMP_INTERS_ID")) {
			nativeTmpInterAdId = meta.getString("MAX_AD_NATIVE_TEMP_INTERS_ID");
		}
		if (nativeTmpInterAdId.length() > 0) {
			biddingNativeTmpIntersIdList = nativeTmpInterAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_BANNER_ID")) {
			nativeBannerAdId = meta.getString("MAX_AD_NATIVE_BANNER_ID");
		}
		if (nativeBannerAdId.length() > 0) {
			nativeBannerIdList = nativeBannerAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_BIG_ID")) {
			nativeBigAdId = meta.getString("MAX_AD_NATIVE_BIG_ID");
		}
		if (nativeBigAdId.length() > 0) {
			nativeBigIdList = nativeBigAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_INTERS_ID")) {
			nativeIntersAdId = meta.getString("MAX_AD_NATIVE_INTERS_ID");
		}
		nativeIntersCtl.oldId = nativeIntersAdId;
		if (nativeIntersAdId.length() > 0) {
			biddingNativeIntersIdList = nativeIntersAdId.split(";");
		}

		if (meta.contains("MAX_AD_NATIVE_DIY_ID")){
			nativeDIYTempId = meta.getString("MAX_AD_NATIVE_DIY_ID");
		}
		if (nativeDIYTempId.length() > 0){
			nativeDIYIdList = nativeDIYTempId.split(";");
		}

		// Reset on every parse so the length check in initAdmobAdInst reflects only the current
		// meta params.
		admobIntersId = "";
		if (meta.contains("ADMOB_INTER_POS_ID")) {
			admobIntersId = meta.getString("ADMOB_INTER_POS_ID");
		}
		if (admobIntersId.length() > 0) {
			adMobIntersIdList = admobIntersId.split(";");
		}

		admobVideoId = "";
		if (meta.contains("ADMOB_AD_VIDEO_POS_ID")) {
			admobVideoId = meta.getString("ADMOB_AD_VIDEO_POS_ID");
		}
		if (admobVideoId.length() > 0) {
			adMobVideoIdList = admobVideoId.split(";");
		}

		//最大化新用户广告id
		String newInterAdId = "";
		if (meta.contains("MAX_AD_INTER_POS_ID_NEW_USER")) {
			newInterAdId = meta.getString("MAX_AD_INTER_POS_ID_NEW_USER");
		}
		if (newInterAdId.length() > 0) {
			newInterIdList = newInterAdId.split(";");
		}

		String newVideoAdId = "";
		if (meta.contains("MAX_AD_VIDEO_POS_ID_NEW_USER")) {
			newVideoAdId = meta.getString("MAX_AD_VIDEO_POS_ID_NEW_USER");
		}
		if (newVideoAdId.length() > 0) {
			newVideoIdList = newVideoAdId.split(";");
		}

		String newNativeInterAdId = "";
		if (meta.contains("MAX_AD_NATIVE_INTERS_ID_NEW_USER")) {
			newNativeInterAdId = meta.getString("MAX_AD_NATIVE_INTERS_ID_NEW_USER");
		}
		if (newNativeInterAdId.length() > 0) {
			newNativeIntersIdList = newNativeInterAdId.split(";");
		}

	}

	@Override
	public boolean getIntersFlag() {
		// True as soon as any inters-type instance reports its flag while at least one of the
		// three inters fields is set; an empty list gives false.
		for (AdInst adInst : intersTypeList) {
			if (adInst.getFlag() && (null != intersAd || null != nativeIntersAd || null != nativeTmpIntersAd)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * condition picks the rule (0 keeps regular ids, 1 counts shows, 2 counts login days), times
	 * is its threshold, oldId is the raw regular id string and timesKey the storage key for the
	 * show count.
	 */
	public UserControl intersCtl;
	public UserControl videoCtl;
	public UserControl nativeIntersCtl;

	private void getRemoteConfig() {
		XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
			@Override
			public void callback(JSONObject obj) {
				// Read inside the callback, so the value comes from the completed remote fetch; a
				// null value keeps the current controls.
				String tempConfig = XASdk.Inst().getRemoteConfig("ad_user_change_control");
				Log.d("XASDK-ctl", "remote config is : " + tempConfig);
				if(tempConfig != null){
					config = tempConfig.split(";");
					// Exactly six entries are needed. For example, "1;5;2;3;0;0" means inters
					// switch back after five shows, video uses new ids for the first three login
					// days, and native inters keep the regular ids. Any other count only logs and
					// keeps the current controls.
					if(config.length == 6){
						try {
							intersCtl.condition = Integer.parseInt(config[0]);
							intersCtl.times = Integer.parseInt(config[1]);
							videoCtl.condition = Integer.parseInt(config[2]);
							videoCtl.times = Integer.parseInt(config[3]);
							nativeIntersCtl.condition = Integer.parseInt(config[4]);
							nativeIntersCtl.times = Integer.parseInt(config[5]);
						}catch (Exception e){
							Log.d("XASDK-ctl", "remote string is error");
							e.printStackTrace();
							intersCtl.condition = 0;
							intersCtl.times = 0;
							videoCtl.condition = 0;
							videoCtl.times = 0;
							nativeIntersCtl.condition = 0;
							nativeIntersCtl.times = 0;
						}
						// The ad instances exist by now because getRemoteConfig is called after
						// initAd; the chosen values are then sent as user properties.
						changeIdConfig();
						JSONObject props = new JSONObject();
						try {
							props.put("ad_user_change_inter_type", intersCtl.condition);
							props.put("ad_user_change_inter_num", intersCtl.times);
							props.put("ad_user_change_video_type", videoCtl.condition);
							props.put("ad_user_change_video_num", videoCtl.times);
							props.put("ad_user_change_nativeinter_type", nativeIntersCtl.condition);
							props.put("ad_user_change_nativeinter_num", nativeIntersCtl.times);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						XASdk.Inst().setUserProperty(props);
						return;
					}
					Log.e("XASDK-ctl", "remote config is worse");
				}
				Log.d("XASDK-ctl", "use default config");
			}
		});
	}

	/**
	 * Reassigns each live instance's ids according to its control's rule, using the same storage
	 * keys that IdControl increments.
	 */
	private void changeIdConfig() {
		//重置新插屏广告id
		if (intersAd instanceof MaxAdInst) {
			((MaxAdInst) intersAd).setIdList(chooseId(intersCtl.condition, intersCtl.times, newInterIdList, biddingIntersIdList, "INTERS_CLICK_TIMES"));
		}
		//重置新视频广告id
		if (videoAd instanceof MaxAdInst) {
			((MaxAdInst) videoAd).setIdList(chooseId(videoCtl.condition, videoCtl.times, newVideoIdList, videoIdList, "VIDEO_CLICK_TIMES"));
		}
		//重置新原生插屏广告id
		if (null != nativeIntersAd) {
			((MaxAdInst) nativeIntersAd).setIdList(chooseId(nativeIntersCtl.condition, nativeIntersCtl.times, newNativeIntersIdList, biddingNativeIntersIdList, "NATIVE_INTERS_CLICK_TIMES"));
		}
	}

	/**
	 * With no new-user list it returns the regular list whatever the condition; an unknown
	 * condition also returns the regular list.
	 */
	private String[] chooseId(int condition, int times, String[] newIdList, String[] oldIdList, String timesString) {
		if (newIdList ==null || newIdList.length == 0) {
			return oldIdList;
		}
		switch (condition) {
			case 0: {
				return oldIdList;
			}
			case 1: {
				if(isNewUserByTimes(times, timesString)){
					return newIdList;
				}else {
					return oldIdList;
				}
			}
			case 2: {
				if (isNewUserByDay(times)) {
					return newIdList;
				} else {
					return oldIdList;
				}
			}
		}
		return oldIdList;
	}

	/**
	 * With dayCount 2 and a threshold of 3 this gives true, so new ids are used; from the third
	 * login day on it gives false.
	 */
	private boolean isNewUserByDay(int day) {
		if (dayCount < day) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the stored show count for the given key. For example, a stored count of 3 against a
	 * threshold of 5 counts as a new user.
	 */
	private boolean isNewUserByTimes(int times, String timesString) {
		int userClickTimes = StoreUtils.getInt(context, timesString, 0);
		Log.d("XASDK-ctl","times: "+userClickTimes);
		if (userClickTimes < times) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The order matters: the day count and the controls must exist before parseParams and the
	 * remote rule use them. initEvent("end") fires right after the AppLovin request, without
	 * waiting for its success callback.
	 */
	public void init(Activity act){
		initEvent("start");
		context = XASdk.Inst().getContext();
		// Needs context set on the line above, since countLoginDay reads and writes storage
		// through it.
		dayCount = countLoginDay();
		// Created before parseParams, which writes oldId into them.
		intersCtl = new UserControl();
		videoCtl = new UserControl();
		nativeIntersCtl = new UserControl();
		Log.d("XASDK-ctl", "interCtr: " + intersCtl.toString() + " videoCtl: " + videoCtl.toString() + " nativeIntersCtl: " + nativeIntersCtl.toString());

		parseParams(XASdk.Inst().getMetaParams());
		Log.d("XASDK-ctl", "video clike times: " + StoreUtils.getInt(XASdk.Inst().getContext(), "VIDEO_CLICK_TIMES", 0));
		Log.d("XASDK-ctl", "inters clike times: " + StoreUtils.getInt(XASdk.Inst().getContext(), "INTERS_CLICK_TIMES", 0));
		Log.d("XASDK-ctl", "native inters clike times: " + StoreUtils.getInt(XASdk.Inst().getContext(), "NATIVE_INTERS_CLICK_TIMES", 0));
		Log.d("XASDK-ctl", "count day: " + StoreUtils.getInt(context, "LOGIN_DAY", 0));

		AppLovinSdk.getInstance(act.getBaseContext()).setMediationProvider("max");
		AppLovinSdk.initializeSdk(act.getBaseContext(), new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
				appOpenManager = new AppOpenManager(context);
				Log.d(TAG,"MaxSdkInit:"+"success ");
				// On the UI thread the instances are built first, then the remote rule is fetched
				// so changeIdConfig has instances to update, and then every instance gets the fail
				// listener.
				XASdk.Inst().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initEvent("success");
						initAd();
						getRemoteConfig();
						// A MAX instance failure first copies the AdMob ids from the shared ad
						// control (once), then may replace that instance with an AdMob one.
						MaxAdInst.MaxAdFailListener maxAdFailListener = new MaxAdInst.MaxAdFailListener() {
							@Override
							public void adError(AdInst adInst) {
								Log.d(TAG,"adInst: "+adInst);
								setAdmobAdParams();
								initAdmobAdInst(adInst);
							}
						};
						for (AdInst item:allAdList) {
							((MaxAdInst)item).setAdFailListener(maxAdFailListener);
						}
					}
				});
			}
		});
		initEvent("end");
	}
	/**
	 * A stored last date of 0 never matches today, so the first start gives LOGIN_DAY 1; further
	 * starts on the same day keep it, and the next day makes it 2.
	 */
	private int countLoginDay() {
		long lastLoginDate = StoreUtils.getLong(context, "LAST_LOGIN_DATE", 0);
		int dayCount = StoreUtils.getInt(context, "LOGIN_DAY", 0);
		if (!isSameDate(lastLoginDate, System.currentTimeMillis())) {
			dayCount += 1;
			StoreUtils.putInt(context, "LOGIN_DAY", dayCount);
		}
		// Rewritten on every call, so the next start compares against this one.
		StoreUtils.putlong(context, "LAST_LOGIN_DATE", System.currentTimeMillis());
		return dayCount;
	}

	/**
	 * Compares year and day of year in the default calendar and time zone, so two times one minute
	 * apart across midnight count as different days.
	 */
	private boolean isSameDate(long last, long now) {
		Calendar lastDay = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		lastDay.setTime(new Date(last));
		today.setTime(new Date(now));
		boolean flag = lastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && lastDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
		Log.d(TAG,"lastDay: "+lastDay.get(Calendar.DAY_OF_YEAR)+" today: "+today.get(Calendar.DAY_OF_YEAR)+" sameDay?: "+flag);
		return flag;
	}
	@Override
	public void initAd() {
		// Each id gets its own instance; intersAd ends up pointing at the last one created, while
		// every one goes into allAdList and intersTypeList.
		if (this.biddingIntersIdList != null && this.biddingIntersIdList.length > 0) {
			for (String posId : this.biddingIntersIdList) {
				this.intersAd = new IntersVideoAd();
				this.intersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstIntersVideo, new String[]{posId});
				this.allAdList.add(this.intersAd);
				this.intersTypeList.add(this.intersAd);
			}
		}

		if (this.biddingNativeIntersIdList != null && this.biddingNativeIntersIdList.length > 0) {
			for (String posId : this.biddingNativeIntersIdList) {
				this.nativeIntersAd = new NativeIntersStyleAd();
				this.nativeIntersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstNativeInters, new String[]{posId});
				this.allAdList.add(this.nativeIntersAd);
				this.intersTypeList.add(this.nativeIntersAd);
			}
		}

		if (this.biddingNativeTmpIntersIdList != null && this.biddingNativeTmpIntersIdList.length > 0) {
			for (String posId : this.biddingNativeTmpIntersIdList) {
				this.nativeTmpIntersAd = new NativeIntersAd();
				this.nativeTmpIntersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstNativeTmpInters, new String[]{posId});
				this.allAdList.add(this.nativeTmpIntersAd);
				this.intersTypeList.add(this.nativeTmpIntersAd);
			}
		}
        // The listener loop below runs after super.initAd, so it reaches every entry in allAdList
        // at that point, including the instances added above.
        super.initAd();

		adListener = new MaxAdInst.AdListener() {
			@Override
			public void onLoad(AdInst adInst, boolean success) {
				if (success){
					MaxAdCtrl.this.goon = true;
				}
				Log.d(TAG, "loadFailTimes: "+adInst.getLoadFailTimes());
				// A load with no recorded failures returns here. From the first failure on, every
				// instance stops loading and the admob plug is asked to continue.
				if (adInst.getLoadFailTimes() < 1){
					return;
				}
				for (AdInst adInst1:allAdList) {
					adInst1.setLoadEnable(false);
				}
				//申请Admob
				CallAdmobAd();
			}

			@Override
			public void onShow(AdInst adInst) {
				// The storage keys are set on every show, before IdControl reads them.
				intersCtl.timesKey = "INTERS_CLICK_TIMES";
				videoCtl.timesKey = "VIDEO_CLICK_TIMES";
				nativeIntersCtl.timesKey = "NATIVE_INTERS_CLICK_TIMES";
				if (null != intersAd && intersAd.equals(adInst)) {
					IdControl(intersCtl, (MaxAdInst)adInst);
				} else if (null != videoAd && videoAd.equals(adInst)) {
					IdControl(videoCtl, (MaxAdInst)adInst);
				} else if (null != nativeIntersAd && nativeIntersAd.equals(adInst)){
					IdControl(nativeIntersCtl, (MaxAdInst)adInst);
				}
			}
		};
		for (AdInst ad:this.allAdList) {
			((MaxAdInst)ad).setAdListener(adListener);
		}

	}


	/**
	 * Increments the persisted show count for this kind. Under rule 1 with a threshold of 3, the
	 * third show stores 3 and the instance switches back to the regular ids from oldId. Rule 2
	 * never switches here.
	 */
	private void IdControl(UserControl userCtl, MaxAdInst maxAdInst){
		int times = StoreUtils.getInt(XASdk.Inst().getContext(), userCtl.timesKey, 0);
		times += 1;
		StoreUtils.putInt(XASdk.Inst().getContext(), userCtl.timesKey, times);
		if (userCtl.condition == 1 && times >= userCtl.times) {
			String oldId = userCtl.oldId;
			if (oldId.length() > 0) {
				maxAdInst.setIdList(oldId.split(";"));
			}
		}
		Log.d("XASDK-ctl", userCtl.timesKey + ": " + times);
	}

	/**
	 * Maps each instance type to its MAX ad class and returns null for any other type.
	 */
	@Override
	protected AdInst genAd(AdInst.InstType instType) {
		switch (instType) {
			case AdInstBanner:
				return new BannerAd();
			case AdInstIntersVideo:
				return new IntersVideoAd();
			case AdInstVideo:
				return new RewardAd();
			case AdInstNativeBanner:
				return new NativeBannerAd();
			case AdInstNativeBig:
				return new NativeBigAd();
			case AdInstNativeInters:
				return new NativeIntersStyleAd();
			case AdInstNativeTmpBig:
				return new NativeTempBigAd();
			case AdInstNativeTmpInters:
				return new NativeIntersAd();
			case AdInstNativeDIY:
				return new NativeDIYBig();
		}
		return null;
	}


	/**
	 * 初始化埋点事件
	 */
	private void initEvent(String type){
		JSONObject properties = new JSONObject();
		try {
			properties.put("sdk_name", "MAX");
			properties.put("init_type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XASdk.Inst().customEvent("xa_init", properties);
	}

	/**
	 * Non-empty ids from the shared ad control replace the lists parsed from the meta params;
	 * empty ones leave those lists unchanged.
	 */
	private void setAdmobAdParams(){
		if (isSetAdmobId){
			return;
		}
		isSetAdmobId = true;
		XASdkADControl adControl = XASdkAD.Inst().getControl();

		if (adControl.getAdmobInterVideoPosId().length() > 0) {
			adMobIntersIdList = adControl.getAdmobInterVideoPosId().split(";");
		}

		if (adControl.getAdmobVideoPosId().length() > 0) {
			adMobVideoIdList = adControl.getAdmobVideoPosId().split(";");
		}
	}

	/**
	 * Swaps only when the failed instance is the current intersAd or videoAd and a non-empty AdMob
	 * id came from the meta params. The new instance joins the lists next to the old one and takes
	 * the inherited listener.
	 */
	private void initAdmobAdInst(AdInst adInst){
		if (adInst == intersAd){
			if (null != intersAd && admobIntersId.length() > 0) {
				Log.d(TAG,"new Inst: "+adInst);
				intersAd = new com.lanmera.sdk.plug.admob.ad.IntersVideoAd();
				intersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.AdInstIntersVideo, adMobIntersIdList);

				this.allAdList.add(intersAd);
				this.intersTypeList.add(intersAd);
				intersAd.setListener(listener);
			}
			return;
		}
		if (adInst == videoAd && null != videoAd && admobVideoId.length() > 0) {
			Log.d(TAG,"new Inst: "+adInst);
			videoAd = new com.lanmera.sdk.plug.admob.ad.RewardAd();
			videoAd.init(AdInst.AdType.AdTypeVideo, AdInst.InstType.AdInstVideo, adMobVideoIdList);

			this.allAdList.add(videoAd);
			videoAd.setListener(listener);
		}
	}

	/**
	 * Starts the Google Mobile Ads SDK and only logs when it completes.
	 */
	private void adMobInit(Context context){
		MobileAds.initialize(context, status -> {
			Log.d(TAG,"GoogleSdkInit: "+"init success");
		});
	}
	/**
	 * Logs whether the admob_ad plug is present and asks it to run its loadGoOn action.
	 */
	private void CallAdmobAd() {
		Log.d(TAG,"CallAdmobAd: "+XASdk.Inst().hasPlug("admob_ad"));
		XASdk.Inst().callPlug("admob_ad", "loadGoOn");
	}
}
