/*
 * Tracks how often interstitial show attempts turn into actual shows and how much revenue they
 * earn, and turns that into an eCPM level that picks ad keywords and placement IDs. Counters,
 * settings and the level are persisted through StoreUtils under fixed keys, so init must run
 * first: it sets the context and replaces field defaults with stored values. The hooks onTryShow,
 * onAdShow and onAdError feed the counters. resolveKeyword then derives a keyword, persists it,
 * restarts the measurement window and reports the state. The three hooks always forward to
 * AdAutoManager, while remote config and params are forwarded only when AdLoader reports auto mode
 * enabled.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.common.utils.ToolUtils;
import com.ey.sdk.base.control.UgAdControl;
import com.ey.sdk.base.model.AdInstType;
import com.ey.sdk.base.model.AdType;
import com.ey.sdk.base.model.EasyParams;

import java.util.Iterator;

import org.json.JSONObject;

public class EcpmLevelManager {
    public static EcpmLevelManager instance;
    public Context context;
    /**
     * Target percentage of tries that should end in a show; calcShowLevel compares the measured
     * rate against it.
     */
    public float targetShowRate = 70;
    /**
     * Divisor that turns the gap between measured and target rate into a level; with 70 and 10, a
     * rate of 90 gives level 2.
     */
    public float targetShowLevel = 10;
    /**
     * Tries needed in a window before getKeyword re-levels. It is also the lifetime try count
     * below which init treats the user as new.
     */
    public int showMinCount = 5;
    /**
     * Tries in the current window; resetData clears it after each re-level.
     */
    public int tryShowCount = 0;
    /**
     * Tries since the last show, kept only in memory; three in a row with no interstitial ready
     * trigger requestNewKeyword.
     */
    public int tryCountSinceShow = 0;
    /**
     * Shows in the current window.
     */
    public int showCount = 0;
    /**
     * Set only by onAdError; while false, neither tries nor shows are counted.
     */
    public boolean networkAvailable = true;
    public boolean levelOpen = false; // 默认关闭
    public boolean newUser = false;
    /**
     * Both flags start true and are cleared after the first waterfall event of their type, so each
     * type is reported once per process.
     */
    public boolean interVideoWaterfallReported = true;
    public boolean nativeWaterfallReported = true;
    public JSONObject trackData;
    public float levelDx = 0.5f; // 刻度变化
    public int downDx = 0; // 下降diff
    /**
     * Lifetime try count, never cleared by resetData; compared with showMinCount to decide
     * newUser.
     */
    public int tryShowAll = 0;
    /**
     * Revenue summed by addRevenue over the current window; resetData clears it.
     */
    public float ecpmAll = 0;
    /**
     * Snapshot of ecpmAll taken at init and only reported.
     */
    public float ecpmTotal = 0;
    public float ecpmPerShow = 0;
    public String showData = "";
    /**
     * Current eCPM level; it drives the keyword label in getEcpmLevelText and the placement tier
     * in getPosId.
     */
    public float ecpmSaveValue = 0;
    public EasyParams params;

    /**
     * Creates the shared instance on first call; its fields keep their declared defaults until
     * init is called.
     */
    public static EcpmLevelManager getInstance() {
        if (instance == null) instance = new EcpmLevelManager();
        return instance;
    }

    /**
     * Loads persisted settings and counters with the same defaults as the field initializers, so a
     * fresh install behaves like an uninitialised instance.
     */
    public void init(Context context) {
        this.context = context;
        this.trackData = new JSONObject();
        this.targetShowRate = StoreUtils.getFloat(context, "lt_target_show_rate", 70);
        this.targetShowLevel = StoreUtils.getFloat(context, "lt_target_show_level", 10);
        this.showMinCount = StoreUtils.getInt(context, "lt_show_min_count", 5);
        this.tryShowCount = StoreUtils.getInt(context, "try_show_count", 0);
        this.showCount = StoreUtils.getInt(context, "show_count", 0);
        this.levelDx = StoreUtils.getFloat(context, "lt_level_dx", 0.5f);
        this.downDx = StoreUtils.getInt(context, "lt_down_dx", 0);
        this.levelOpen = StoreUtils.getBoolean(context, "lt_is_level_open", false);
        this.tryShowAll = StoreUtils.getInt(context, "try_show_all", 0);
        this.ecpmAll = StoreUtils.getFloat(context, "ecpm_all", 0f);
        this.ecpmSaveValue = StoreUtils.getFloat(context, "ecpm_save_value", 0f);
        // A user counts as new until lifetime tries reach showMinCount; resolveKeyword can also
        // end this state by raising tryShowAll.
        if (this.tryShowAll < this.showMinCount) this.newUser = true;
        this.ecpmTotal = ecpmAll;
        this.showData = getStatusString();
        this.ecpmPerShow = calcEcpmPerShow();
        Log.d("lgart open ===================== " + this.levelOpen);
        Log.d("lgart show min ===================== " + this.showMinCount);
        Log.d("lgart show all count ===================== " + this.tryShowAll);
        Log.d("lgart level dx ===================== " + this.levelDx);
        Log.d("lgart down dx ===================== " + this.downDx);
        Log.d("lgart show tagert rate ===================== " + this.targetShowRate);
        Log.d("lgart show tagert level ===================== " + this.targetShowLevel);
        AdAutoManager.getInstance().init(context);
    }

    /**
     * The stored value is what setParams checks before letting AUTO_BIDDING override the flag.
     */
    public final void setLevelOpen(boolean open) {
        this.levelOpen = open;
        StoreUtils.putBoolean(context, "lt_is_level_open", open);
    }

    /**
     * Example: label "3.5" yields
     * "ecpm_nativeinters_level:ecpm_3.5,ecpm_fullscreen_level:ecpm_3.5".
     */
    public final String buildKeyword() {
        String level = getEcpmLevelText();
        return "ecpm_nativeinters_level:ecpm_" + level + "," + "ecpm_fullscreen_level:ecpm_" + level;
    }

    /**
     * Persists only once init has set a context; before that the value applies in memory only.
     */
    public final void setTargetShowRate(float rate) {
        Log.d("lgart target show rate ===================== " + rate);
        this.targetShowRate = rate;
        if (context != null) StoreUtils.putFloat(context,"lt_target_show_rate", rate);
    }

    public final void setTargetShowLevel(float level) {
        Log.d("lgart target show level ===================== " + level);
        this.targetShowLevel = level;
        if (context != null) StoreUtils.putFloat(context, "lt_target_show_level", level);
    }

    public final void setShowMinCount(int count) {
        Log.d("lgart target min count ===================== " + count);
        this.showMinCount = count;
        if (context != null) StoreUtils.putInt(context, "lt_show_min_count", count);
    }

    public final void setDownDx(int downDx) {
        this.downDx = downDx;
        StoreUtils.putInt(context, "lt_down_dx", downDx);
        Log.i("lgart down dx ===================== value: " + this.downDx);
    }

    /**
     * Stores the step size for the band the given value falls in, used by the next re-level.
     */
    public final void updateLevelDx(float value) {
        this.levelDx = getLevelDx(value);
        StoreUtils.putFloat(context, "lt_level_dx", this.levelDx);
        Log.i("lgart dx ===================== value: " + this.levelDx);
    }

    /**
     * Maps ecpmSaveValue to a label and clamps the field itself as a side effect. Below 8 it snaps
     * to halves: 3.4 gives digit 3, dot 4, "3.0"; 3.7 gives Math.round 4 and dot 7, so 4-1 and
     * "3.5". From 8 to under 18 it floors, capped at 15, so 16.2 gives "15.0". From 18 it floors
     * to a multiple of 3, capped at 39, so 25.9 gives 25/3*3, "24.0". Negative values give "0.0".
     */
    public final String getEcpmLevelText() {
        if (this.ecpmSaveValue >= 0 && this.ecpmSaveValue < 8) {
            // The cap keeps the rounded value below 8, so the highest label in this band is "7.5".
            if (this.ecpmSaveValue > 7.5) this.ecpmSaveValue = 7.5f;
            float ecpm = Math.round(this.ecpmSaveValue * 10) / 10f;
            int digit = Math.round(ecpm);
            int dot = Math.round(ecpm * 10) % 10;
            if (dot > 0 && dot < 5) {
                return digit + ".0";
            } else if (dot >= 5) {
                digit = digit - 1;
                return digit + ".5";
            } else {
                return digit + ".0";
            }
        } else if (this.ecpmSaveValue >= 8 && this.ecpmSaveValue < 18) {
            if (this.ecpmSaveValue > 15) this.ecpmSaveValue = 15;
            return (int) Math.floor(this.ecpmSaveValue) + ".0";
        } else if (this.ecpmSaveValue >= 18) {
            if (this.ecpmSaveValue > 39) this.ecpmSaveValue = 39;
            return ((int) Math.floor(this.ecpmSaveValue) / 3 * 3) + ".0";
        } else {
            return "0.0";
        }
    }

    /**
     * Clears window counters and revenue in memory and storage. Force also drops the level and the
     * stored keyword, so a new user restarts at middle_ecpm and an existing user reseeds from
     * calcEcpm.
     */
    public final void resetData(boolean force) {
        Log.d("lgart reset data ===================== " + force);
        this.showCount = 0;
        this.tryShowCount = 0;
        this.tryCountSinceShow = 0;
        this.ecpmAll = 0;
        StoreUtils.putInt(context, "try_show_count", 0);
        StoreUtils.putInt(context, "show_count", 0);
        StoreUtils.putFloat(context, "ecpm_all", 0f);
        if(force) {
            this.ecpmSaveValue = 0;
            StoreUtils.putFloat(context, "ecpm_save_value", 0f);
            StoreUtils.putString(context, "ecpm_keyword", "");
        }
    }

    /**
     * Zeroing the since-show counter first means onTryShow needs three more failed tries before
     * asking again. The forced resolve steps a new user's keyword or lowers an existing level by
     * levelDx.
     */
    public final void requestNewKeyword() {
        this.tryCountSinceShow = 0;
        String keyword = resolveKeyword(true);
        if (!TextUtils.isEmpty(keyword)) {
            AdLoader.getInstance().loadWithKeyword(keyword);
        }
    }

    /**
     * Step size per eCPM band: 0.5 below 8, 1 from 8 to under 18, 3 from 18; negative input falls
     * back to 0.5. These bands match the label bands in getEcpmLevelText.
     */
    public final float getLevelDx(float ecpm) {
        float result = 0.5f;
        if (ecpm >= 0 && ecpm < 8) result = 0.5f;
        else if (ecpm >= 8 && ecpm < 18) result = 1f;
        else if (ecpm >= 18) result = 3f;
        return result;
    }

    public final float calcShowLevel() {
        // A window with no shows or no tries returns 0, so it never moves the level.
        if (this.showCount == 0 || this.tryShowCount == 0) return 0;
        float rate = 0;
        if (this.showCount != 0 && this.tryShowCount != 0) {
            // Example: 6 shows in 10 tries with the defaults gives (60-70)/10 = -1, a full level
            // down.
            rate =  Math.min((this.showCount * 100.0f)/this.tryShowCount, 100);
        }
        Log.d("lgart show rate ===================== " + rate);
        float level = (rate - this.targetShowRate) / this.targetShowLevel;
        Log.d("lgart show level ===================== " + level);
        return level;
    }

    /**
     * Returns the placement configured for new users of this type. It returns "" when params are
     * unset, the key is missing or blank, or the type is neither interstitial kind.
     */
    public final String getNewPosId(AdInstType adInstType) {
        switch (adInstType) {
            case IntersVideo:
                if (this.params == null) return "";
                if (this.params.contains("NEW_INTER_VIDEO_POS_ID")) {
                    if (!TextUtils.isEmpty(this.params.getString("NEW_INTER_VIDEO_POS_ID"))) {
                        return this.params.getString("NEW_INTER_VIDEO_POS_ID");
                    }
                }
                break;
            case NativeInters:
                if (this.params == null) return "";
                if (this.params.contains("NEW_NATIVE_INTERS_POS_ID")) {
                    if (!TextUtils.isEmpty(this.params.getString("NEW_NATIVE_INTERS_POS_ID"))) {
                        return this.params.getString("NEW_NATIVE_INTERS_POS_ID");
                    }
                }
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Sends user_ecpm_first once per install: the stored flag is cleared only after a positive
     * value is reported, so zero or negative values leave it armed.
     */
    public final void reportFirstEcpm(float ecpm) {
        try {
            boolean isFirst = StoreUtils.getBoolean(context, "first_report_ecpm", true);
            if (ecpm > 0 && isFirst) {
                JSONObject object = new JSONObject();
                object.put("ecpm_value", ecpm);
                Log.d("track ecpm first ===================== " + ecpm);
                reportEvent("user_ecpm_first", object);
                StoreUtils.putBoolean(context, "first_report_ecpm", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds a level from a measured eCPM. Values above 39 are capped and values between 15 and 18
     * drop to 15, matching the label bands. Then downDx band-sized steps are taken off, plus one
     * more when the show level is -1 or lower. Example: ecpm 10, downDx 2, level -2 gives 10 - (2
     * + 1) = 7; the result never goes below 0.
     */
    public final float calcEcpm(float ecpm) {
        Log.i("lgart down dx ===================== value: " + this.downDx);
        // Since resolveKeyword seeds through here, this is also where the first positive measured
        // value gets reported.
        reportFirstEcpm(ecpm);
        if (ecpm > 39) ecpm = 39;
        if (ecpm > 15 && ecpm < 18) {
            ecpm = 15;
        }
        float reduction = getLevelDx(ecpm) * this.downDx;
        float showLevel = calcShowLevel();
        if (Math.abs(showLevel) >= 1) {
            float levelStep = getLevelDx(ecpm);
            if (showLevel < 0) reduction = reduction + levelStep;
        }
        return Math.max(ecpm - reduction, 0f);
    }

    /**
     * Average revenue per show scaled by 1000: 0.006 over 3 shows gives 2.0. Zero revenue or zero
     * shows return 0.
     */
    public final float calcEcpmPerShow() {
        if (this.ecpmAll == 0) return 0;
        if (this.showCount == 0) return 0;
        return 1000 * this.ecpmAll / this.showCount;
    }

    public boolean isLevelOpen() {
        return this.levelOpen;
    }

    /**
     * Reuses the single trackData object, overwriting the same keys on each call, and sends it as
     * event 10 only while the level is open.
     */
    public void reportEcpmData() {
        try {
            if (!isLevelOpen()) return;
            trackData.put("ecpm_lv", this.ecpmSaveValue);
            trackData.put("ecpm_lt", this.ecpmPerShow);
            trackData.put("ecpm_total", this.ecpmTotal);
            trackData.put("ecpm_keyword", StoreUtils.getString(context, "ecpm_keyword"));
            trackData.put("show_data", this.showData);
            Log.d("track ecpm data ===================== " + trackData);
            EventReporter.getInstance().report(10, "lt_event", trackData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the show_data text for reporting; unlike calcShowLevel, the rate here is not capped
     * at 100.
     */
    public final String getStatusString() {
        StringBuilder s = new StringBuilder();
        s.append("isNewUser:").append(newUser).append(",");
        s.append("downDx:").append(downDx).append(",");
        s.append("showMinCount:").append(showMinCount).append(",");
        s.append("showCnt:").append(showCount).append(",");
        s.append("tryShowCnt:").append(tryShowCount).append(",");
        s.append("rate:");
        float rate = 0;
        if (this.showCount != 0 && this.tryShowCount != 0) {
            rate = (this.showCount * 100.0f)/this.tryShowCount;
        }
        s.append(rate);
        return s.toString();
    }

    // New users step through middle_ecpm -> low_ecpm before the level keyword is used
    public final String resolveKeyword(boolean resolve) {
        // Reads the stored keyword first. With the level closed, everything, including the stored
        // keyword, is cleared, yet the value read here is still returned. New users advance only
        // when resolve is true. Others re-level once a window has at least showMinCount tries, or
        // whenever resolve is set; the new level is persisted and the window restarts.
        String keyword = StoreUtils.getString(context, "ecpm_keyword");
        try {
            if (isLevelOpen()) {
                Log.d("lgart show count ===================== " + this.showCount);
                Log.d("lgart try show count ===================== " + this.tryShowCount);
                Log.d("lgart ecpm all ===================== " + String.format("%.10f", this.ecpmAll));
                float ecpm = calcEcpmPerShow();
                Log.i("lgart ecpm real ===================== " + ecpm);
                this.showData = getStatusString();
                this.ecpmPerShow = ecpm;
                // Without resolve, a new user keeps the stored keyword, since the next branch
                // needs newUser false. A stored keyword other than empty, middle_ecpm or low_ecpm
                // is written back unchanged.
                if (newUser && resolve) {
                    if (TextUtils.isEmpty(keyword)) keyword = "middle_ecpm";
                    else if (!TextUtils.isEmpty(keyword) && keyword.equals("middle_ecpm")) keyword = "low_ecpm";
                    else if (!TextUtils.isEmpty(keyword) && keyword.equals("low_ecpm")) {
                        this.newUser = false;
                        // Raising tryShowAll to showMinCount keeps init from marking the user new
                        // again after a restart.
                        if (this.tryShowAll < this.showMinCount) {
                            this.tryShowAll = this.showMinCount;
                            StoreUtils.putInt(context, "try_show_all", this.tryShowAll);
                        }
                        keyword = "ecpm_nativeinters_level:ecpm_0,ecpm_fullscreen_level:ecpm_0";
                    }
                    StoreUtils.putString(context, "ecpm_keyword", keyword);
                    // Reports the average only once more than two shows back it.
                    if (ecpm > 0 && this.showCount > 2) reportFirstEcpm(ecpm);
                } else if (!newUser && (this.tryShowCount >= this.showMinCount || resolve)) {
                    // A forced resolve always steps down by levelDx. Otherwise the level moves one
                    // levelDx toward the show rate, and only when the show level is at least 1 in
                    // size. Example: level 5, levelDx 0.5, 9 shows in 10 tries with defaults gives
                    // (90-70)/10 = 2, so 5.5, labelled "5.5".
                    if (this.ecpmSaveValue > 0) {
                        if (resolve) this.ecpmSaveValue = Math.max(this.ecpmSaveValue - this.levelDx, 0);
                        else {
                            float showLevel = calcShowLevel();
                            if (Math.abs(showLevel) >= 1) {
                                if (showLevel > 0) this.ecpmSaveValue = this.ecpmSaveValue + this.levelDx;
                                else this.ecpmSaveValue = this.ecpmSaveValue - this.levelDx;
                                this.ecpmSaveValue = Math.max(this.ecpmSaveValue, 0);
                            }
                        }
                    } else {
                        // With no level yet, seeds from calcEcpm, or stays 0 if no revenue was
                        // measured; a level of 0 is seeded again on the next resolve.
                        this.ecpmSaveValue = ecpm > 0 ? calcEcpm(ecpm) : 0;
                    }
                    // The next step follows the band the new level landed in; crossing 8 changes
                    // it from 0.5 to 1.
                    updateLevelDx(this.ecpmSaveValue);
                    StoreUtils.putFloat(context, "ecpm_save_value", this.ecpmSaveValue);
                    keyword = buildKeyword();
                    Log.i("lgart ecpm lv ===================== " + this.ecpmSaveValue);
                    StoreUtils.putString(context, "ecpm_keyword", keyword);
                    // Starts a new measurement window while keeping the level and keyword.
                    resetData(false);
                }
            } else {
                resetData(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception or when nothing changed; reportEcpmData itself returns
        // early while the level is closed.
        reportEcpmData();
        return keyword;
    }

    public void addRevenue(AdInstType adInstType, float ecpm) {
        // The ecpm argument is added as revenue and the total is persisted after each show;
        // adInstType is only logged.
        this.ecpmAll = this.ecpmAll + ecpm;
        StoreUtils.putFloat(context, "ecpm_all", this.ecpmAll);
        Log.d("lgart ad revenue ===================== adInstType:" + adInstType + " revenue:" + this.ecpmAll);
    }

    // -------------------------------------------------------------------------------------------------------------------
    // interface
    // -------------------------------------------------------------------------------------------------------------------

    public String getPosId(AdInstType adInstType) {
        // New users get the NEW_ placement IDs. Others get a tier by level: the base key below 4,
        // H1 from 4 to under 8, H2 from 8 to under 18 and H3 from 18. Missing or blank values,
        // unset params and other types give "".
        if (!isLevelOpen()) return "";
        String posId = "";
        if (newUser)  {
            posId = getNewPosId(adInstType);
        } else {
            if (adInstType.equals(AdInstType.IntersVideo) && this.params != null) {
                if (this.ecpmSaveValue >= 0 && this.ecpmSaveValue < 4) {
                    Log.d("lgart ecpm level full ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("INTER_VIDEO_POS_ID") ? this.params.getString("INTER_VIDEO_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 4 && this.ecpmSaveValue < 8) {
                    Log.d("lgart ecpm level full ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H1_INTER_VIDEO_POS_ID") ? this.params.getString("H1_INTER_VIDEO_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 8 && this.ecpmSaveValue < 18) {
                    Log.d("lgart ecpm level full ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H2_INTER_VIDEO_POS_ID") ? this.params.getString("H2_INTER_VIDEO_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 18) {
                    Log.d("lgart ecpm level full ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H3_INTER_VIDEO_POS_ID") ? this.params.getString("H3_INTER_VIDEO_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                }
            } else if (adInstType.equals(AdInstType.NativeInters) && this.params != null) {
                if (this.ecpmSaveValue >= 0 && this.ecpmSaveValue < 4) {
                    Log.d("lgart ecpm level native ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("NATIVE_INTERS_POS_ID") ? this.params.getString("NATIVE_INTERS_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 4 && this.ecpmSaveValue < 8) {
                    Log.d("lgart ecpm level native ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H1_NATIVE_INTERS_POS_ID") ? this.params.getString("H1_NATIVE_INTERS_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 8 && this.ecpmSaveValue < 18) {
                    Log.d("lgart ecpm level native ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H2_NATIVE_INTERS_POS_ID") ? this.params.getString("H2_NATIVE_INTERS_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                } else if (this.ecpmSaveValue >= 18) {
                    Log.d("lgart ecpm level native ===================== " + this.ecpmSaveValue);
                    String id = this.params.contains("H3_NATIVE_INTERS_POS_ID") ? this.params.getString("H3_NATIVE_INTERS_POS_ID") : "";
                    posId = TextUtils.isEmpty(id) ? "" : id.trim();
                }
            }
        }
        Log.d("lgart ===================== posId:" + posId + " adInstType:" + adInstType);
        return posId;
    }

    public void applyRemoteConfig(JSONObject config) {
        try {
            // Keys are matched by substring, so any key containing a setting name applies it, and
            // the numeric settings are read with getInt. A failure on one key stops the remaining
            // keys and the AdAutoManager forwarding.
            Iterator<String> it = config.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key.contains("lt_is_level_open")) {
                    setLevelOpen(config.getBoolean(key));
                } else if (key.contains("lt_target_show_rate")) {
                    setTargetShowRate(config.getInt(key));
                } else if (key.contains("lt_target_show_level")) {
                    setTargetShowLevel(config.getInt(key));
                } else if (key.contains("lt_show_min_count")) {
                    setShowMinCount(config.getInt(key));
                } else if (key.contains("lt_down_dx")) {
                    setDownDx(config.getInt(key));
                }
            }
            if (AdLoader.getInstance().isAutoEnabled()) {
                AdAutoManager.getInstance().applyRemoteConfig(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportWaterfall(AdInstType adInstType, String waterfallName) {
        // Reports each interstitial type's first non-empty waterfall name once per process, as
        // "lt_waterfall_" plus the lowercased type name.
        if (!isLevelOpen()) return;
        if (TextUtils.isEmpty(waterfallName)) return;
        try {
            if (this.interVideoWaterfallReported && adInstType.equals(AdInstType.IntersVideo)) {
                this.interVideoWaterfallReported = false;
                JSONObject object = new JSONObject();
                object.put("waterfall_name", waterfallName);
                Log.d("track waterfall name ===================== " + waterfallName);
                reportEvent("lt_" + "waterfall_" + adInstType.getAdInstType().toLowerCase(), object);
            }
            if (this.nativeWaterfallReported && adInstType.equals(AdInstType.NativeInters)) {
                this.nativeWaterfallReported = false;
                JSONObject object = new JSONObject();
                object.put("waterfall_name", waterfallName);
                Log.d("track waterfall name ===================== " + waterfallName);
                reportEvent("lt_" + "waterfall_" + adInstType.getAdInstType().toLowerCase(), object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTryShow() {
        // Counts a try only while the level is open and the network looks available. tryShowCount
        // and tryShowAll are persisted; tryCountSinceShow is not.
        if (isLevelOpen() && networkAvailable) {
            this.tryShowCount++;
            this.tryShowAll++;
            this.tryCountSinceShow++;
            if (context != null) {
                StoreUtils.putInt(context, "try_show_count", this.tryShowCount);
                StoreUtils.putInt(context, "try_show_all", this.tryShowAll);
            }
            // On the third try since the last show with no interstitial ready, asks for a new
            // keyword; requestNewKeyword zeroes the counter, so this fires at most once per three
            // tries.
            if (this.tryCountSinceShow > 2) {
                boolean ready = UgAdControl.getInstance().getAdReady(AdType.Inters);
                if(!ready) requestNewKeyword();
            }
        }
        Log.d("lgart try show count ===================== " + this.tryShowCount);
        // AdAutoManager receives every try, whether counted or not.
        AdAutoManager.getInstance().onTryShow();
    }

    public void onAdShow(AdInstType adInstType, float ecpm) {
        // Counted under the same conditions as onTryShow: adds revenue, bumps showCount and
        // restarts the since-show count.
        if (isLevelOpen() && networkAvailable) {
            addRevenue(adInstType, ecpm);
            this.showCount++;
            this.tryCountSinceShow = 0;
            if (context != null) StoreUtils.putInt(context, "show_count", this.showCount);
        }
        Log.d("lgart show count ===================== " + this.showCount);
        AdAutoManager.getInstance().onAdShow(ecpm);
    }

    public void onAdError(AdInstType adInstType, String msg) {
        // Marks the network unavailable when the device reports no connection or the message has
        // one of the listed markers. Any other error marks it available again, so counting resumes
        // only after such an error.
        if (ToolUtils.getIsNetworkAvailable(context) && !msg.contains("443") && !msg.contains("Unable to resolve host")
                && !msg.contains("connection closed")) {
            this.networkAvailable = true;
        } else this.networkAvailable = false;
        AdAutoManager.getInstance().onAdError(msg);
    }

    public void setParams(EasyParams params) {
        this.params = params;
        // AUTO_BIDDING sets levelOpen in memory only, and only when the stored flag is true or was
        // never stored, so a stored false from setLevelOpen or remote config wins.
        if (params.contains("AUTO_BIDDING") && StoreUtils.getBoolean(context, "lt_is_level_open", true)) this.levelOpen = params.getBoolean("AUTO_BIDDING");
        Log.w("lgart open ===================== " + "flag:" + this.levelOpen);
        if (AdLoader.getInstance().isAutoEnabled()) {
            AdAutoManager.getInstance().setParams(params);
        }
    }

    public String getKeyword() {
        // The non-forced resolve: new users keep their keyword, and others re-level only after
        // showMinCount tries in the window.
        return resolveKeyword(false);
    }

    public void reportEvent(String eventId, JSONObject other) {
        Log.d("track ecpm other ===================== " + other);
        // Every event in this class goes through EventReporter with the same first argument, 10.
        EventReporter.getInstance().report(10, eventId, other);
    }
}
