/*
 * Chooses ad placement ids from measured ad performance. onTryShow and recordShow count attempts,
 * shows and summed per-show revenue into fields that are persisted through StoreUtils. dispatchAds
 * turns those counts into a show rate and a cpm level, and buildPosIds maps that level onto the
 * eCPM bands of the parsed JSON config: "data_inter" and "data_native" arrays whose entries hold
 * an "ecpm" range "min-max" and a "posid". The chosen ids go to AdLoader. Config comes from
 * storage in init, from applyRemoteConfig, or as a fallback from applyLocalParams, which also
 * triggers a dispatch; init must run first because every StoreUtils call uses its context.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.common.utils.ToolUtils;
import com.ey.sdk.base.model.AdType;
import com.ey.sdk.base.model.EasyParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAutoManager {
    public static AdAutoManager instance = null;
    /**
     * Set in init and passed to every StoreUtils read and write, so init must come before the
     * counting and dispatch methods.
     */
    public Context context = null;

    // 自动化控制开关
    public boolean autoOpen = false;
    /**
     * Parsed form of autoData, null until parseAutoData succeeds; buildPosIds and
     * averageEcpmForIndex read their band arrays from it.
     */
    public JSONObject adData = null;
    // 网络是否可用
    public boolean networkAvailable = true;
    // 展示次数
    public int showCount = 0;
    // 展示收益
    public float ecpmAll = 0;
    /**
     * Cpm level behind the last selection that listed any id, persisted as admob_real_ecpm; it is
     * the starting level when ecpmFirst is set and for dispatches made before five tries
     * accumulate.
     */
    public float realEcpm = 0;

    // 降档系数
    public int downDx = 0;

    // 尝试展示次数
    public int tryShowCount = 0;
    /**
     * Lifetime attempt count that resetData never clears; a value below 5 at init marks the user
     * as new.
     */
    public int tryShowAll = 0;
    /**
     * Decided only in init; while true, dispatchAds returns before selecting any ids.
     */
    public boolean newUser = false;
    public String autoData;
    /**
     * Semicolon-separated pair "up;down": how many higher and lower bands buildPosIds lists around
     * the chosen band. When it is empty, only the band number is recorded and no ids are listed.
     */
    public String downUpConfig;
    /**
     * Band step applied when the show rate is at least 70 and ecpmFirst is off; oneMoveUp is used
     * instead when ecpmFirst is on.
     */
    public int moveUp = 0;
    public int oneMoveUp = 1;
    /**
     * Bands skipped between the added higher bands: with jumpUp 1 they sit 2, 4, ... above the
     * chosen one; oneJumpUp replaces it when ecpmFirst is on.
     */
    public int jumpUp = 0;
    // 跳跃档次
    public int oneJumpUp = 0;
    /**
     * Trace string, used only in the report: 1-based band numbers joined without separators, "I"
     * or "N" where low ids were inserted, and "---" between the interstitial and native parts.
     */
    public String selectIds = "0";
    /**
     * Semicolon-separated extra ids from applyLocalParams. buildPosIds puts them just before band
     * 1's id when band 1 is listed, and appends them otherwise.
     */
    public String lowInterPosIds = "";
    public String lowNativePosIds = "";

    /**
     * 1-based "inter;native" band numbers from the last buildPosIds, persisted as ad_select_index;
     * "-1;-1" until a value is stored.
     */
    public String selectIndex = "-1;-1";
    /**
     * Number of completed selection windows; while it is 0, a freshly measured cpm replaces
     * realEcpm.
     */
    public int selectCount = 0;

    /**
     * When set, dispatchAds steps from realEcpm through averageEcpmForIndex instead of shifting
     * the freshly measured cpm.
     */
    public boolean ecpmFirst = false;

    public static AdAutoManager getInstance() {
        if (instance == null) {
            instance = new AdAutoManager();
        }
        return instance;
    }

    /**
     * Restores counters and config from storage and parses any stored autoData. It also flags a
     * new user when fewer than 5 lifetime tries exist, persisting that flag as admob_user_new.
     */
    public void init(Context context) {
        Log.d("admob auto ===================== init");
        this.context = context;

        autoOpen = StoreUtils.getBoolean(this.context, "admob_auto_open", false);
        showCount = StoreUtils.getInt(this.context, "admob_show_count", 0);
        ecpmAll = StoreUtils.getFloat(this.context, "admob_ecpm_all", 0F);
        realEcpm = StoreUtils.getFloat(this.context, "admob_real_ecpm", 0F);
        tryShowAll = StoreUtils.getInt(this.context, "admob_try_show_all", 0);
        tryShowCount = StoreUtils.getInt(this.context, "admob_try_show_count", 0);
        autoData = StoreUtils.getString(this.context, "admob_auto_data");

        downUpConfig = StoreUtils.getString(this.context, "ad_auto_downup");
        downDx = StoreUtils.getInt(this.context, "ad_auto_downdx", 0);
        moveUp = StoreUtils.getInt(this.context, "ad_auto_moveup", 0);
        jumpUp = StoreUtils.getInt(this.context, "ad_auto_jumpup", 0);
        oneMoveUp = StoreUtils.getInt(this.context, "ad_one_moveup", 1);
        oneJumpUp = StoreUtils.getInt(this.context, "ad_one_jumpup", 0);
        selectCount = StoreUtils.getInt(this.context, "ad_select_count", 0);

        ecpmFirst = StoreUtils.getBoolean(this.context, "admob_ecpm_first", false);

        // An empty stored value keeps the "-1;-1" default.
        selectIndex = TextUtils.isEmpty(StoreUtils.getString(this.context, "ad_select_index")) ? selectIndex : StoreUtils.getString(this.context, "ad_select_index");

        if (!TextUtils.isEmpty(autoData)) {
            parseAutoData();
        }

        if (tryShowAll < 5) {
            newUser = true;
            StoreUtils.putBoolean(this.context, "admob_user_new", true);
        }

        Log.d("admob auto show count ===================== " + showCount);
        Log.d("admob auto try show count ===================== " + tryShowCount);
        Log.d("admob auto try show all ===================== " + tryShowAll);
        Log.d("admob auto ecpm all ===================== " + String.format("%.10f", ecpmAll));
        Log.d("admob auto ecpm real ===================== " + realEcpm);
        Log.d("admob auto ===================== moveup:" + moveUp);
        Log.d("admob auto ===================== jumpup:" + jumpUp);
        Log.d("admob auto ===================== one moveup:" + oneMoveUp);
        Log.d("admob auto ===================== one jumpup:" + oneJumpUp);
        Log.d("admob auto ===================== is new user:" + newUser);
        Log.d("admob auto ===================== select count:" + selectCount);
        Log.i("admob auto ===================== ecpm first flag:" + ecpmFirst);
    }

    public String getSelectIndex() {
        return selectIndex;
    }

    /**
     * Builds the comma-separated key:value string sent by reportShowData, and must be read before
     * resetData clears the counters. move and jump show whichever pair matches ecpmFirst. rate is
     * shows per hundred tries and is not capped, e.g. 4 shows in 5 tries gives 80.0.
     */
    public final String buildReportInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("isNewUser:");
        builder.append(newUser);
        builder.append(",sram:");
        builder.append(ToolUtils.getAvailableMemory(context));
        builder.append(",select:");
        builder.append(selectCount);
        builder.append(",move:");
        builder.append(ecpmFirst ? oneMoveUp : moveUp);
        builder.append(",jump:");
        builder.append(ecpmFirst ? oneJumpUp : jumpUp);
        builder.append(",ecpmFirst:");
        builder.append(ecpmFirst ? 1 : 0);
        builder.append(",idl:");
        builder.append(selectIds);
        builder.append(",downDx:");
        builder.append(downDx);
        builder.append(",ecpmLv:");
        builder.append(realEcpm);
        builder.append(",tryshowAll:");
        builder.append(tryShowAll);
        builder.append(",showCnt:");
        builder.append(showCount);
        builder.append(",tryShowCnt:");
        builder.append(tryShowCount);
        builder.append(",rate:");
        builder.append(((showCount == 0 || tryShowCount == 0) ? 0 : (showCount * 100F / tryShowCount)));
        return builder.toString();
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    /**
     * Parses autoData into adData and switches autoOpen on when the object has at least one key.
     * Malformed JSON is only printed, leaving adData and autoOpen unchanged.
     */
    public final void parseAutoData() {
        try {
            if (TextUtils.isEmpty(autoData)) {
                Log.d("admob auto ===================== data is null");
                return;
            }

            adData = new JSONObject(autoData);
            if (adData.length() > 0) {
                autoOpen = true;
                StoreUtils.putBoolean(context, "ad_auto_open", true);
            }

            Log.d("admob auto ===================== flag:" + autoOpen);
            Log.i("admob auto ===================== data:" + autoData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report string under show_data as event 10 named admob_lt_event, and only while
     * autoOpen; any failure is printed and otherwise ignored.
     */
    public void reportShowData() {
        try {
            if (!autoOpen) {
                return;
            }

            JSONObject takeJson = new JSONObject();
            takeJson.put("show_data", buildReportInfo());
            Log.d("admob auto ===================== report:" + takeJson);
            EventReporter.getInstance().sendEvent(10, "admob_lt_event", takeJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a selection window by clearing showCount, ecpmAll and tryShowCount in memory and in
     * storage; tryShowAll, selectCount and realEcpm carry over.
     */
    public final void resetData() {
        Log.d("admob auot ===================== reset data");
        showCount = 0;
        ecpmAll = 0F;
        tryShowCount = 0;
        StoreUtils.putInt(context, "admob_try_show_count", 0);
        StoreUtils.putInt(context, "admob_show_count", 0);
        StoreUtils.putFloat(context, "admob_ecpm_all", 0F);
    }

    /**
     * Counts one show attempt in both the window counter and the lifetime counter, but only while
     * autoOpen and networkAvailable, so attempts during network trouble do not lower the show
     * rate.
     */
    public void onTryShow() {
        if (autoOpen && networkAvailable) {
            tryShowAll++;
            tryShowCount++;

            if (context != null) {
                StoreUtils.putInt(context, "admob_try_show_count", tryShowCount);
                StoreUtils.putInt(context, "admob_try_show_all", tryShowAll);
            }
        }
        Log.d("admob auto ===================== try show : " + tryShowCount);
    }

    /**
     * Picks placement ids and hands them to AdLoader. A new user gets nothing. With five or more
     * tries, the show rate picks a band step: 70 or more moves up by moveUp or oneMoveUp, 60 to
     * under 70 stays put, 40 to under 60 steps down 1, and under 40 steps down 2. The window is
     * then reported and reset. With fewer tries, realEcpm is reapplied with downDx.
     */
    public void dispatchAds() {
        if (!autoOpen) {
            return;
        }

        Map<AdType, List<String>> posIds = new HashMap<>();

        if (newUser) {
            Log.d("admob auto ===================== set posid limit for new user");
            return;
        } else if (tryShowCount >= 5) {
            // Example: 4 shows in 5 tries gives 80. The min keeps the rate at 100 or below if
            // shows ever exceed tries.
            float showRate = (showCount == 0 || tryShowCount == 0) ? 0F : Math.min(showCount * 100F / tryShowCount, 100F);
            Log.d("admob auto show rate ===================== " + showRate);
            // Average per show scaled by 1000, e.g. ecpmAll 0.012 over 4 shows gives 0.012*1000/4
            // = 3.0.
            float cpm = (ecpmAll == 0F || showCount == 0) ? 0F : ecpmAll * 1000F / showCount;
            Log.d("admob auto ecpm real ===================== " + cpm);
            // Only the first window seeds realEcpm from the measured cpm; later windows start from
            // the level buildPosIds last stored.
            if (selectCount == 0 && cpm > 0) {
                realEcpm = cpm;
            }

            int moveSize = 0;
            if (showRate >= 70) {
                if (ecpmFirst) {
                    moveSize = oneMoveUp;
                    Log.d("admob auto  ===================== one move size : " + moveSize);
                    // averageEcpmForIndex moves realEcpm to the midpoint of the band moveSize
                    // steps away, so buildPosIds is then called with no further shift.
                    posIds.putAll(buildPosIds(averageEcpmForIndex(realEcpm, moveSize), 0));
                } else {
                    moveSize = moveUp;
                    Log.d("admob auto ===================== move size : " + moveSize);
                    posIds.putAll(buildPosIds(cpm, moveSize));
                }
            } else {
                if (showRate >= 0 && showRate < 40) {
                    moveSize = -2;
                } else if (showRate >= 40 && showRate < 60) {
                    moveSize = -1;
                } else {
                    moveSize = 0;
                }
                if (ecpmFirst) {
                    posIds.putAll(buildPosIds(averageEcpmForIndex(realEcpm, moveSize), 0));
                } else {
                    posIds.putAll(buildPosIds(cpm, moveSize));
                }
            }
            // Counted after every selection, even one that found no band.
            selectCount++;
            StoreUtils.putInt(context, "ad_select_count", selectCount);
        } else {
            // Fewer than five tries: reuse the stored level and shift without touching the
            // counters.
            posIds.putAll(buildPosIds(realEcpm, downDx));
        }

        // posIds has both type entries whenever buildPosIds finished both arrays, even if the
        // lists are empty. The report is sent before resetData so that it carries this window's
        // counts.
        if (posIds.size() > 0 && tryShowCount >= 5) {
            reportShowData();
            resetData();
        }

        // Reached by every dispatch for a user who is not new, including ones whose lists or map
        // are empty.
        AdLoader.getInstance().updatePosIds(posIds, false);
    }

    /**
     * Finds the first interstitial band whose range holds cpm (min inclusive, max exclusive),
     * shifts it by dx clamped to the array, and lists ids for that band plus the "up;down"
     * neighbours from downUpConfig; the native array goes through the same steps. It also rewrites
     * selectIds and selectIndex, stores dx, and stores cpm as realEcpm when any id is listed. Any
     * exception, such as a null adData, a missing array or a bad range, ends the search with
     * whatever had been collected.
     */
    public final Map<AdType, List<String>> buildPosIds(float cpm, int dx) {
        Map<AdType, List<String>> posids = new HashMap<>();

        List<String> posid_i = new ArrayList<>();
        List<String> posid_n = new ArrayList<>();

        try {
            selectIds = "";
            selectIndex = "";
            Log.i("admob auto =================================== ecpm:" + cpm);

            // Stored for init to load into downDx later; the downDx field itself is not changed
            // here.
            StoreUtils.putInt(context, "ad_auto_downdx", dx);

            int fixIndex = -1;

            JSONArray takeInterData = adData.optJSONArray("data_inter");
            for (int i = 0; i < takeInterData.length(); i++) {
                JSONObject takeData = takeInterData.getJSONObject(i);
                String takeRate = takeData.getString("ecpm");
                String[] rates = takeRate.split("-");
                float minRate = Float.parseFloat(rates[0]);
                float maxRate = Float.parseFloat(rates[1]);

                if (cpm >= minRate && cpm < maxRate) {
                    Log.i("admob auto =================================== find inter index:" + (i + 1));
                    Log.i("admob auto =================================== dx inter index:" + dx);
                    fixIndex = i + dx;

                    // Example with 5 bands: a match at index 3 with dx 2 gives 5, which is clamped
                    // to 4; a match at index 0 with dx -2 is clamped to 0.
                    fixIndex = Math.max(fixIndex, 0);
                    if (fixIndex > takeInterData.length() - 1) {
                        fixIndex = takeInterData.length() - 1;
                    }

                    Log.i("admob auto =================================== find real inter index:" + (fixIndex + 1));
                    selectIndex += ((fixIndex + 1) + ";");

                    if (!TextUtils.isEmpty(downUpConfig)) {
                        String[] config = downUpConfig.split(";");
                        boolean addLowFlag = false;
                        // Higher bands are listed first, farthest first. With fixIndex 2, config
                        // "2;1" and jumpUp 1, indices 6 and then 4 are added if they exist, then
                        // 2, then 1 from the down loop, giving selectIds "7532".
                        for (int k = Integer.parseInt(config[0]); k > 0; k--) {
                            int upIndex = 0;
                            if (ecpmFirst) {
                                upIndex = fixIndex + (oneJumpUp + 1) * k;
                            } else {
                                upIndex = fixIndex + (jumpUp + 1) * k;
                            }
                            if (upIndex < takeInterData.length()) {
                                posid_i.add(takeInterData.getJSONObject(upIndex).getString("posid"));
                                selectIds += (upIndex + 1);
                            }
                        }

                        // Low ids go directly before the band-0 id however band 0 enters the list;
                        // addLowFlag stops them from also being appended at the end.
                        if (fixIndex == 0) {
                            if (!TextUtils.isEmpty(lowInterPosIds)) {
                                selectIds += "I";
                                posid_i.addAll(Arrays.asList(lowInterPosIds.split(";")));
                            }
                            addLowFlag = true;
                        }

                        posid_i.add(takeInterData.getJSONObject(fixIndex).getString("posid"));
                        selectIds += (fixIndex + 1);

                        // A config without a second value throws here, so neither the interstitial
                        // list nor anything from the native pass is put into the map.
                        int downCount = Integer.parseInt(config[1]);
                        for (int k = 0; k < downCount; k++) {
                            int downIndex = fixIndex - (k + 1);
                            // Indices below the first band are skipped, so near the bottom fewer
                            // lower ids are added than config[1] asks for.
                            if (downIndex < 0) {
                                continue;
                            }

                            if (downIndex == 0) {
                                if (!TextUtils.isEmpty(lowInterPosIds)) {
                                    selectIds += "I";
                                    posid_i.addAll(Arrays.asList(lowInterPosIds.split(";")));
                                }
                                addLowFlag = true;
                            }
                            posid_i.add(takeInterData.getJSONObject(downIndex).getString("posid"));
                            selectIds += (downIndex + 1);
                        }

                        if (!addLowFlag && !TextUtils.isEmpty(lowInterPosIds)) {
                            selectIds += "I";
                            posid_i.addAll(Arrays.asList(lowInterPosIds.split(";")));
                        }
                    }
                    // Only the first matching band is used.
                    break;
                }
            }
            posids.put(AdType.Inters, posid_i);
            // The separator is added even when no interstitial band matched.
            selectIds += "---";

            // Native bands are selected the same way, with fixIndex recomputed from this array.
            JSONArray takeNativeData = adData.optJSONArray("data_native");
            for (int i = 0; i < takeNativeData.length(); i++) {
                JSONObject takeData = takeNativeData.getJSONObject(i);
                String takeRate = takeData.getString("ecpm");
                String[] rates = takeRate.split("-");
                float minRate = Float.parseFloat(rates[0]);
                float maxRate = Float.parseFloat(rates[1]);

                if (cpm >= minRate && cpm < maxRate) {
                    Log.i("admob auto =================================== find native index:" + (i + 1));
                    Log.i("admob auto =================================== dx native index:" + dx);
                    fixIndex = i + dx;

                    fixIndex = Math.max(fixIndex, 0);
                    if (fixIndex > takeNativeData.length() - 1) {
                        fixIndex = takeNativeData.length() - 1;
                    }
                    // With no interstitial band found, -1 stands in its place.
                    if (TextUtils.isEmpty(selectIndex)) selectIndex = "-1;";
                    // No trailing ";" is added here, so a full value reads like "3;2"; with no
                    // native match the value stays as "3;".
                    selectIndex += (fixIndex + 1);

                    Log.i("admob auto =================================== find real native index:" + (fixIndex + 1));
                    // 降档处理
                    if (!TextUtils.isEmpty(downUpConfig)) {
                        // config 第一个是升档，第二个是降档 单位个数
                        String[] config = downUpConfig.split(";");
                        boolean addLowFlag = false;
                        // Mirrors the interstitial pass, using the native array and
                        // lowNativePosIds.
                        for (int k = Integer.parseInt(config[0]); k > 0; k--) {
                            int upIndex = 0;
                            if (ecpmFirst) {
                                upIndex = fixIndex + (oneJumpUp + 1) * k;
                            } else {
                                upIndex = fixIndex + (jumpUp + 1) * k;
                            }
                            if (upIndex < takeNativeData.length()) {
                                posid_n.add(takeNativeData.getJSONObject(upIndex).getString("posid"));
                                selectIds += (upIndex + 1);
                            }
                        }

                        if (fixIndex == 0) {
                            if (!TextUtils.isEmpty(lowNativePosIds)) {
                                selectIds += "N";
                                posid_n.addAll(Arrays.asList(lowNativePosIds.split(";")));
                            }
                            addLowFlag = true;
                        }
                        posid_n.add(takeNativeData.getJSONObject(fixIndex).getString("posid"));
                        selectIds += (fixIndex + 1);

                        int downCount = Integer.parseInt(config[1]);
                        for (int k = 0; k < downCount; k++) {
                            int downIndex = fixIndex - (k + 1);
                            if (downIndex < 0) {
                                continue;
                            }
                            if (downIndex == 0) {
                                if (!TextUtils.isEmpty(lowNativePosIds)) {
                                    selectIds += "N";
                                    posid_n.addAll(Arrays.asList(lowNativePosIds.split(";")));
                                }
                                addLowFlag = true;
                            }
                            posid_n.add(takeNativeData.getJSONObject(downIndex).getString("posid"));
                            selectIds += (downIndex + 1);
                        }

                        if (!addLowFlag && !TextUtils.isEmpty(lowNativePosIds)) {
                            selectIds += "N";
                            posid_n.addAll(Arrays.asList(lowNativePosIds.split(";")));
                        }
                    }

                    break;
                }
            }
            posids.put(AdType.Native, posid_n);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // realEcpm follows cpm only when some id was listed, so a level that matches no band does
        // not replace the last level that did.
        if (posid_i.size() > 0 || posid_n.size() > 0) {
            realEcpm = cpm;
            StoreUtils.putFloat(context, "admob_real_ecpm", cpm);
        }

        // If no band matched in either array, selectIndex is empty and the stored value is left
        // unchanged.
        if (!TextUtils.isEmpty(selectIndex)) {
            StoreUtils.putString(context, "ad_select_index", selectIndex);
        }

        Log.i("admob auto =================================== posId size_i:" + posid_i.size() + " size_n:" + posid_n.size()
                + " ecpmLv:" + realEcpm + " selectIndex:" + selectIndex);

        return posids;
    }

    /**
     * Applies bundled fallbacks. ad_local_data and ad_local_downup take effect only when nothing
     * was stored or received, and are kept in memory only; the low-id lists always overwrite. The
     * method ends with dispatchAds, so init must already have run.
     */
    public void applyLocalParams(EasyParams params) {
        if (params.contains("ad_local_data") && TextUtils.isEmpty(autoData)) {
            autoData = params.getString("ad_local_data");
            parseAutoData();
        }
        if (params.contains("ad_local_downup") && TextUtils.isEmpty(downUpConfig)) {
            downUpConfig = params.getString("ad_local_downup");
            Log.i("admob auto ===================== local downup:" + downUpConfig);
        }

        if (params.contains("ad_low_inters")) {
            lowInterPosIds = params.getString("ad_low_inters");
            Log.i("admob auto ===================== low inter posIds:" + lowInterPosIds);
        }
        if (params.contains("ad_low_natives")) {
            lowNativePosIds = params.getString("ad_low_natives");
            Log.i("admob auto ===================== low native posIds:" + lowNativePosIds);
        }

        dispatchAds();
    }

    /**
     * Applies remote values for any key containing a setting's name, so prefixed keys match too.
     * Only changed values are persisted, and a changed control-data string is re-parsed at once.
     * The other settings take effect at the next dispatchAds, which this method does not call;
     * optInt yields 0 for a non-numeric value.
     */
    public void applyRemoteConfig(JSONObject json) {
        try {
            Log.d("admob auto ===================== remote key");
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (key.contains("ad_auto_control_data")) {
                    Log.i("admob auto ===================== remote data:" + json.optString(key));
                    if (!json.optString(key).equals(autoData)) {
                        autoData = json.optString(key);
                        StoreUtils.putString(context, "admob_auto_data", autoData);
                        parseAutoData();
                    }
                }

                if (key.contains("ad_auto_downup")) {
                    Log.i("admob auto ===================== remote downup:" + json.optString(key));
                    if (!json.optString(key).equals(downUpConfig)) {
                        downUpConfig = json.optString(key);
                        StoreUtils.putString(context, "ad_auto_downup", downUpConfig);
                    }
                }

                if (key.contains("ad_auto_moveup")) {
                    Log.i("admob auto ===================== remote moveup:" + json.optString(key));
                    if (json.optInt(key) != moveUp) {
                        moveUp = json.optInt(key);
                        StoreUtils.putInt(context, "ad_auto_moveup", moveUp);
                    }
                }

                if (key.contains("ad_auto_jumpup")) {
                    Log.i("admob auto ===================== remote jumpup:" + json.optString(key));
                    if (json.optInt(key) != jumpUp) {
                        jumpUp = json.optInt(key);
                        StoreUtils.putInt(context, "ad_auto_jumpup", jumpUp);
                    }
                }

                if (key.contains("ad_one_moveup")) {
                    Log.i("admob auto ===================== remote one moveup:" + json.optString(key));
                    if (json.optInt(key) != oneMoveUp) {
                        oneMoveUp = json.optInt(key);
                        StoreUtils.putInt(context, "ad_one_moveup", oneMoveUp);
                    }
                }

                if (key.contains("ad_one_jumpup")) {
                    Log.i("admob auto ===================== remote one jumpup:" + json.optString(key));
                    if (json.optInt(key) != oneJumpUp) {
                        oneJumpUp = json.optInt(key);
                        StoreUtils.putInt(context, "ad_one_jumpup", oneJumpUp);
                    }
                }

                if (key.contains("admob_ecpm_first")) {
                    ecpmFirst = json.optBoolean(key);
                    StoreUtils.putBoolean(context, "admob_ecpm_first", ecpmFirst);
                    Log.i("admob auto ===================== remote first:" + ecpmFirst);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the midpoint of the band dx steps from the band holding cpm, searching interstitial
     * bands first and native bands only when none matches; returns 0 when nothing matches or the
     * data cannot be read. Example: bands 0-1, 1-2, 2-4 with cpm 1.5 and dx 1 give (2+4)*0.5 =
     * 3.0, which buildPosIds then places in the third band.
     */
    public final float averageEcpmForIndex(float cpm, int dx) {
        try {
            float minRate = 0;
            float maxRate = 0;
            Log.i("admob auto =================================== first ecpm:" + cpm);
            JSONArray takeInterData = adData.optJSONArray("data_inter");
            for (int i = 0; i < takeInterData.length(); i++) {
                JSONObject takeData = takeInterData.getJSONObject(i);
                String takeRate = takeData.getString("ecpm");
                String[] rates = takeRate.split("-");
                minRate = Float.parseFloat(rates[0]);
                maxRate = Float.parseFloat(rates[1]);

                if (cpm >= minRate && cpm < maxRate) {
                    int fixIndex = i + dx;
                    fixIndex = Math.max(fixIndex, 0);
                    if (fixIndex > takeInterData.length() - 1) {
                        fixIndex = takeInterData.length() - 1;
                    }

                    Log.i("admob auto =================================== first inter index:" + (fixIndex + 1));
                    JSONObject fixData = takeInterData.getJSONObject(fixIndex);
                    String[] fixRates = fixData.getString("ecpm").split("-");
                    minRate = Float.parseFloat(fixRates[0]);
                    maxRate = Float.parseFloat(fixRates[1]);

                    return (minRate + maxRate) * 0.5F;
                }
            }
            JSONArray takeNativeData = adData.optJSONArray("data_native");
            for (int i = 0; i < takeNativeData.length(); i++) {
                JSONObject takeData = takeNativeData.getJSONObject(i);
                String takeRate = takeData.getString("ecpm");
                String[] rates = takeRate.split("-");
                minRate = Float.parseFloat(rates[0]);
                maxRate = Float.parseFloat(rates[1]);

                if (cpm >= minRate && cpm < maxRate) {
                    int fixIndex = i + dx;
                    fixIndex = Math.max(fixIndex, 0);
                    if (fixIndex > takeNativeData.length() - 1) {
                        fixIndex = takeNativeData.length() - 1;
                    }
                    Log.i("admob auto =================================== first native index:" + (fixIndex + 1));
                    JSONObject fixData = takeNativeData.getJSONObject(fixIndex);
                    String[] fixRates = fixData.getString("ecpm").split("-");
                    minRate = Float.parseFloat(fixRates[0]);
                    maxRate = Float.parseFloat(fixRates[1]);

                    return (minRate + maxRate) * 0.5F;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0F;
    }

    /**
     * Marks the network unusable when the device is offline or the message mentions a connection
     * to the ad server or a network error, and usable otherwise. This flag gates onTryShow and
     * recordShow.
     */
    public void updateNetworkState(String msg) {
        if (ToolUtils.getIsNetworkAvailable(context)) {
            if (msg.contains("connecting to ad server"))
                networkAvailable = false;
            else if (msg.contains("Network error"))
                networkAvailable = false;
            else
                networkAvailable = true;
        } else {
            networkAvailable = false;
        }
    }

    /**
     * Adds to the running sum without checking autoOpen; recordShow calls it only while counting
     * is enabled.
     */
    public void addEcpm(float ecpm) {
        ecpmAll += ecpm;
        StoreUtils.putFloat(context, "admob_ecpm_all", ecpmAll);
        Log.d("admob auto revenue ===================== cpm:" + ecpmAll);
    }

    /**
     * Counts a completed show and its revenue under the same autoOpen and networkAvailable gate as
     * onTryShow, so shows and tries are counted under the same conditions.
     */
    public void recordShow(float ecpm) {
        if (autoOpen && networkAvailable) {
            addEcpm(ecpm);
            showCount++;
            if (context != null) {
                StoreUtils.putInt(context, "admob_show_count", showCount);
            }
        }
        Log.d("admob auto ===================== show : " + showCount);
    }

    public void release() {

    }
}
