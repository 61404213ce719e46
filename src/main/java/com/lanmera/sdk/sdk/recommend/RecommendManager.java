/*
 * Shows cross-promotion cards for other apps, as a bottom banner or a full-screen card, and
 * reports their impressions and clicks to tracking URLs. A single shared instance holds the
 * activity, the remote candidate list and one Resources object per card type, and init must run
 * before any show call. Each show call picks a candidate with a select method, copies its JSON
 * fields into the matching Resources with setResources, inflates a layout and raises a per-package
 * show counter kept through StoreUtils. It then posts an impression on a background thread.
 * Tapping install opens the store page, posts a click and hides the card.
 */
package com.lanmera.sdk.sdk.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.lanmera.sdk.sdk.R;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendManager {

    private final static String TAG = "XASDK-Recommend" ;

    /**
     * Set in init from XASdk. It is the parent for every view built here and the context for the
     * advertising ID lookup, so show calls made before init have no activity to work with.
     */
    private Activity activity;
    /**
     * Created eagerly and returned by inst(), so every caller shares the fields below.
     */
    private static RecommendManager manager = new RecommendManager();
    /**
     * One holder per card type, refilled by setResources on every show. The install handlers read
     * these holders when tapped, not when the card was built.
     */
    private Resources bannerResources, interResources, bigResources;
    /**
     * Supplies the candidate list through getSoldResources; when that returns null, both select
     * methods return null and no card is shown.
     */
    private RecommendResources resources;

    public static RecommendManager inst() {
        return manager;
    }


    /**
     * Must run once before showBanner. It creates the single banner container that later banner
     * calls reuse, each replacing the card it holds.
     */
    public void init() {
        activity = XASdk.Inst().getActivity();
        RecommendControl.Inst().init();
        bannerResources = new Resources();
        interResources = new Resources();
        bigResources = new Resources();
        //拿到配置
        resources = new RecommendResources();
        // The banner container is created and attached only here; showBanner and hideBanner reuse
        // it for the rest of the activity's life.
        bannerRoot = new FrameLayout(activity);

        FrameLayout.LayoutParams params;
        // The size is fixed once, from the orientation at init time: landscape gets a 400 by 70 dp
        // box, any other orientation gets full width by 70 dp.
        if(XASdk.Inst().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            params = new FrameLayout.LayoutParams(dp2px(XASdk.Inst().getContext(),400), dp2px(XASdk.Inst().getContext(),70));
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp2px(XASdk.Inst().getContext(),70));
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // addContentView adds the container on top of the activity's existing content, so the
        // banner overlays it at the bottom centre.
        activity.addContentView(bannerRoot, params);
    }

    /**
     * bannerRoot exists from init onward; interRoot and bigRoot stay null until the first
     * showInters or showBig call.
     */
    private ViewGroup bannerRoot, interRoot, bigRoot;

    /**
     * Picks a package by banner_cpm, fills bannerResources from it and swaps a freshly inflated
     * card into the shared container. It then records the impression locally and remotely. If
     * selection fails, nothing changes on screen.
     */
    public void showBanner() {
        JSONObject bannerConfig = selectBannerResources();
        if (bannerConfig == null) {
            Log.d(TAG, "remote config is wrong");
            return;
        }
        setResources(bannerResources, bannerConfig);
        bannerRoot.setBackgroundColor(Color.BLACK);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.recommend_banner1,null);
        Button install = view.findViewById(R.id.recommend_install_btn);
        TextView title = view.findViewById(R.id.xa_title);
        TextView subTitle = view.findViewById(R.id.xa_subtitle);
        TextView ratings = view.findViewById(R.id.xa_ratings);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(bannerResources);
                bannerRoot.setVisibility(View.GONE);
            }
        });
        Log.d(TAG, "showBanner: "+bannerResources.title);
        Log.d(TAG, "showBanner: "+bannerResources.ratings);
        title.setText(bannerResources.title);
        subTitle.setText(bannerResources.subTitle);
        ratings.setText(bannerResources.ratings);
        ImageView iconImg = view.findViewById(R.id.xa_icon_img);
        loadImage(activity,bannerResources.iconUrl,iconImg,choseIcon(bannerResources.packageName));
        // Clearing first keeps only one card in the container when showBanner runs again while a
        // banner is visible.
        bannerRoot.removeAllViews();
        bannerRoot.addView(view);
        bannerRoot.setVisibility(View.VISIBLE);

        // The counter key is the upper-cased package name plus _TIMES, so "a.b" is stored as
        // "A.B_TIMES". Each increment multiplies that package's next score by 0.9 in both select
        // methods.
        int time = StoreUtils.getInt(XASdk.Inst().getContext(),bannerResources.packageName.toUpperCase()+"_TIMES",0);
        StoreUtils.putInt(XASdk.Inst().getContext(),bannerResources.packageName.toUpperCase()+"_TIMES",time + 1);
        postTenjin(bannerResources);
        RecommendControl.Inst().countShowTimes();
    }

    /**
     * Only hides the view; the next showBanner makes the same container visible again. The null
     * check covers calls made before init.
     */
    public void hideBanner() {
        if (bannerRoot != null){
            bannerRoot.setVisibility(View.GONE);
        }
    }


    /**
     * Reassigned from the activity on every show call rather than kept from init.
     */
    private LayoutInflater inflater;

    /**
     * Full-screen card chosen by inter_cpm. It shows title, subtitle, ratings and downloads, and
     * has separate close and install buttons.
     */
    public void showInters() {
        JSONObject interConfig = selectInterResources();
        if (interConfig == null) {
            Log.d(TAG, "remote config is wrong");
            return;
        }
        setResources(interResources, interConfig);

        // A new full-screen container replaces the previous one on every call. Closing only hides it.
        if (interRoot != null) ((ViewGroup) interRoot.getParent()).removeView(interRoot);
        interRoot = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        );
        activity.addContentView(interRoot,params);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.recommend_inters1, null);
        TextView title = view.findViewById(R.id.xa_title);
        TextView ratings = view.findViewById(R.id.xa_ratings);
        TextView downloads = view.findViewById(R.id.xa_downloads);
        TextView subTitle = view.findViewById(R.id.xa_subtitle);
        title.setText(interResources.title);
        subTitle.setText(interResources.subTitle);
        ratings.setText(interResources.ratings);
        downloads.setText(interResources.downloads);
        Button close = view.findViewById(R.id.recommend_close_btn);
        Button install = view.findViewById(R.id.recommend_install_btn);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(interResources);
                interRoot.setVisibility(View.GONE);
            }
        });
        ImageView iconImg = view.findViewById(R.id.xa_icon_img);
        loadImage(activity,interResources.iconUrl,iconImg,choseIcon(interResources.packageName));
        // Close only hides the view; the view stays attached until the next showInters removes it.
        close.setOnClickListener(v -> {
            interRoot.setVisibility(View.GONE);
        });
        interRoot.addView(view);
        interRoot.setVisibility(View.VISIBLE);


        // Shares the same _TIMES counter as the banner, so showing a package in either format
        // lowers its score for both.
        int time = StoreUtils.getInt(XASdk.Inst().getContext(),interResources.packageName.toUpperCase()+"_TIMES",0);
        StoreUtils.putInt(XASdk.Inst().getContext(),interResources.packageName.toUpperCase()+"_TIMES",time + 1);

        postTenjin(interResources);
        RecommendControl.Inst().countShowTimes();
    }

    /**
     * Uses the same inter_cpm selection as showInters, so in the same state both pick the same
     * package. It fills bigResources instead and adds a large picture.
     */
    public void showBig() {
        JSONObject interConfig = selectInterResources();
        if (interConfig == null) {
            Log.d(TAG, "remote config is wrong");
            return;
        }
        setResources(bigResources, interConfig);

        // A new full-screen container replaces the previous one on every call. Closing only hides it.
        if (bigRoot != null) ((ViewGroup) bigRoot.getParent()).removeView(bigRoot);
        bigRoot = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        );
        activity.addContentView(bigRoot,params);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.recommend_big2, null);
        TextView title = view.findViewById(R.id.xa_title);
        TextView ratings = view.findViewById(R.id.xa_ratings);
        TextView subTitle = view.findViewById(R.id.xa_subtitle);
        title.setText(bigResources.title);
        subTitle.setText(bigResources.subTitle);
        ratings.setText(bigResources.ratings);
        Button close = view.findViewById(R.id.recommend_close_btn);
        Button install = view.findViewById(R.id.recommend_install_btn);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(bigResources);
                bigRoot.setVisibility(View.GONE);
            }
        });
        ImageView iconImg = view.findViewById(R.id.xa_icon_img);
        loadImage(activity,bigResources.iconUrl,iconImg,choseIcon(bigResources.packageName));
        ImageView pictureImg = view.findViewById(R.id.xa_picture);
        // Unlike the icon, the picture is loaded without cropping or rounding. If the URL fails to
        // load, the bundled picture chosen by package name is shown.
        Glide.with(activity)
                .asBitmap()
                .error(chosePicture(bigResources.packageName))
                .load(bigResources.pictureUrl)
                .into(pictureImg);
        close.setOnClickListener(v -> {
            bigRoot.setVisibility(View.GONE);
        });
        bigRoot.addView(view);
        bigRoot.setVisibility(View.VISIBLE);

        int time = StoreUtils.getInt(XASdk.Inst().getContext(),bigResources.packageName.toUpperCase()+"_TIMES",0);
        StoreUtils.putInt(XASdk.Inst().getContext(),bigResources.packageName.toUpperCase()+"_TIMES",time + 1);

        postTenjin(bigResources);
        RecommendControl.Inst().countShowTimes();

    }

    /**
     * nextInt(2) returns 0 or 1 with equal chance, so each full-screen layout is picked about half
     * the time.
     */
    public void showRandomInter(){
        int num = new Random().nextInt(2);
        if (num == 0){
            Log.d(TAG, "showInters");
            showInters();
        }else {
            Log.d(TAG, "showBig");
            showBig();
        }
    }

    /**
     * Scores every candidate that is not installed on the device and returns the JSON object with
     * the best score. Any JSON error, such as a missing key or a non-object element, makes it
     * return null.
     */
    private JSONObject selectInterResources() {
        JSONArray soldResources = resources.getSoldResources();
        if (soldResources == null) {
            return null;
        }
        try {
            double bestScore = 0.0;
            int targetIndex = 0;
            for (int i = 0; i < soldResources.length(); i++) {
                JSONObject object = (JSONObject) soldResources.get(i);
                Log.d(TAG, "selectInterResources: "+object.getString("package_name")+" pcm: "+object.getDouble("inter_cpm"));
                if (!isInstall(object.getString("package_name"))){
                    double cpm = object.getDouble("inter_cpm");
                    String pkgName = object.getString("package_name");
                    int time = StoreUtils.getInt(XASdk.Inst().getContext(),pkgName.toUpperCase()+"_TIMES",0);
                    // A show count decays the CPM. For example, a package with cpm 2.0 shown three
                    // times scores 0.9^3 * 2.0 = 1.458, so an unshown package with cpm 1.5 beats
                    // it.
                    double score = (Math.pow(0.9, time)*cpm);
                    // The comparison is strict, so on a tie the earlier index in the array keeps
                    // the slot.
                    if (score > bestScore){
                        bestScore = score;
                        targetIndex = i;
                    }
                }

            }
            Log.d(TAG, "index: "+targetIndex+" cpm "+((JSONObject) soldResources.get(targetIndex)).getDouble("inter_cpm"));
            // An empty array makes get(0) throw a JSONException, which the catch turns into a null
            // return.
            return (JSONObject) soldResources.get(targetIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same scoring as selectInterResources, but it reads banner_cpm, so a package can rank
     * differently for banners and full-screen cards.
     */
    private JSONObject selectBannerResources() {
        JSONArray soldResources = resources.getSoldResources();
        if (soldResources == null) {
            return null;
        }
        try {
            double bestScore = 0.0;
            int targetIndex = 0;
            for (int i = 0; i < soldResources.length(); i++) {
                JSONObject object = (JSONObject) soldResources.get(i);
                Log.d(TAG, "selectBannerResources: "+object.getString("package_name")+" pcm: "+object.getDouble("banner_cpm"));
                if (!isInstall(object.getString("package_name"))){
                    double cpm = object.getDouble("banner_cpm");
                    String pkgName = object.getString("package_name");
                    int time = StoreUtils.getInt(XASdk.Inst().getContext(),pkgName.toUpperCase()+"_TIMES",0);
                    double score = (Math.pow(0.9,time) *cpm);
                    if (score > bestScore){
                        bestScore = score;
                        targetIndex = i;
                    }
                }
            }
            Log.d(TAG, "index: "+targetIndex+" cpm "+((JSONObject) soldResources.get(targetIndex)).getDouble("banner_cpm"));
            return (JSONObject) soldResources.get(targetIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the URL as a bitmap into the view and falls back to the given resource id on failure.
     * It applies centre crop before the 30 px corner rounding, so the rounding is cut on the
     * cropped image.
     */
    public void loadImage(Activity activity,String url ,ImageView into,int placeHolder){
        Glide.with(activity)
                .asBitmap()
                .error(placeHolder)
                .load(url)
                .transform(new CenterCrop(),new RoundedCorners(30))
                .into(into);
    }

    /**
     * Copies the chosen candidate's top-level tracking fields and its nested package_info fields
     * into the holder. A JSONException stops the copying at the failing key, and every field after
     * it keeps the value from the previous show.
     */
    private void setResources(Resources resources, JSONObject config) {
        try {
            //基础配置
            resources.packageName = config.getString("package_name");
            resources.impressionTrackingUrl = config.getString("impression_tracking_url");
            resources.clickTrackingUrl = config.getString("click_tracking_url");
            resources.targetChannelUrl = config.getString("target_channel_url");

            JSONObject pkgInfo = (JSONObject) config.get("package_info");

            resources.iconUrl = pkgInfo.getString("icon_url");
            resources.pictureUrl = pkgInfo.getString("picture_url");
            resources.ratings = pkgInfo.getString("ratings");
            resources.downloads = pkgInfo.getString("downloads");
            // The title holds a title and a subtitle separated by "\n"; without a newline the
            // subtitle is empty.
            String title = getTitle(pkgInfo.getString("title"));
            // For example, "Title\nSub" gives title "Title" and subtitle "Sub". An empty title
            // from getTitle gives the single element "", so both fields become empty.
            String[] split = title.split("\n");
            resources.title = split[0];
            resources.subTitle = split.length > 1 ? split[1] : "";
            resources.shortDes = pkgInfo.getString("short_des");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the full installed-package list for an exact name match. An empty or null name returns
     * false without querying the package manager.
     */
    private boolean isInstall(String packageName) {
        Context context = XASdk.Inst().getContext();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<PackageInfo> list =
                context.getPackageManager().getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (packageName.equals(list.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the Play Store app first, then a browser URL. If neither resolves, nothing opens, but
     * the click is still posted. An exception in any step is logged and skips postClick.
     */
    private void openStore(Resources resources){
        Context context = XASdk.Inst().getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Required because the context comes from XASdk and may not be an Activity; starting
            // an activity from any other context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + resources.packageName));
            String googlePlayPkg = "com.android.vending";
            intent.setPackage(googlePlayPkg);
            // resolveActivity returns null when no installed app handles the market intent for
            // that package, which sends control to the web fallback.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                if (resources.targetChannelUrl != null){
                    // The channel URL is joined to the package name with no separator, so it must
                    // already end where the package id belongs.
                    webIntent.setData(Uri.parse(resources.targetChannelUrl+resources.packageName));
                }else {
                    Log.d(TAG, "skipInstall: open default url");
                    webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+resources.packageName));
                }
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                }
            }
            postClick(resources);
        } catch (Exception e) {
            Log.e(TAG, "startAppStore: false"+e);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 70 dp at density 2.75 gives 192.5 + 0.5 = 193 px.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Sends the impression request. The tracking URL is used as a prefix that already carries its
     * query separator, and the ad ID and package name are appended as parameters.
     */
    public void postTenjin(Resources resources){
        // Read before the thread starts, as a later show refills the same resources object.
        String trackingUrl = resources.impressionTrackingUrl, packageName = resources.packageName;
        // A worker thread is needed because the advertising ID lookup blocks and may not run on
        // the main thread. The HTTP call itself is then queued asynchronously by OkHttp.
        new Thread(() -> {
            String googleGAID = getGoogleGAID(activity);
            // If the ad ID lookup failed, tenjin_parameter_0 is sent empty, since getGoogleGAID
            // returns "".
            String url = trackingUrl + "tenjin_parameter_0=" + googleGAID + "&site_id=" + packageName;
            Log.d(TAG, "postTenjin: "+trackingUrl +"   "+ googleGAID);
            Log.d(TAG, "post url: "+ url);
            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "report tenjin fail: "+call);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "report tenjin success: "+response);
                    // Closing the response releases the connection. The body is never read, and a
                    // failure is only logged, with no retry.
                    response.close();
                }
            });
        }).start();
    }
    /**
     * Same request shape as postTenjin but built from the click tracking URL. openStore calls it
     * after launching the store.
     */
    public void postClick(Resources resources){
        String trackingUrl = resources.clickTrackingUrl, packageName = resources.packageName;
        new Thread(() -> {
            String googleGAID = getGoogleGAID(activity);
            String url = trackingUrl + "tenjin_parameter_0=" + googleGAID + "&site_id=" + packageName;
            Log.d(TAG, "post url: "+ url);
            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "report tenjin fail: "+call);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "report tenjin success: "+response);
                    response.close();
                }
            });
        }).start();
    }

    /**
     * Blocking lookup of the device advertising ID; call it off the main thread, as both posting
     * methods do. Every failure is logged, and the method then returns "".
     */
    public String getGoogleGAID(Context context){
        Log.d(TAG, "getGoogleGAID: =====================================");
        String GAID = "";
        AdvertisingIdClient.Info adInfo = null;
        Log.d(TAG, "getGoogleGAID: 123");
        try{
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Log.d(TAG, "getGoogleGAID: adIf "+adInfo);
        } catch (IOException e) {
            Log.e("getGAID","IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID","GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e("getGAID", "Exception:" + e.toString());
        }
        // adInfo stays null whenever getAdvertisingIdInfo threw, which keeps GAID at its empty
        // default.
        if(adInfo!=null) {
            GAID = adInfo.getId();
            Log.w("getGAID", "gaid:" + GAID);
        }
        return GAID;
    }

    /**
     * Maps a fixed set of package names to bundled icons used as Glide's error image. Any other
     * name gets the SDK launcher drawable.
     */
    public int choseIcon(String pkgName){
        switch (pkgName){
            case "com.lanmera.beats.shooting":
                return R.mipmap.shooting_icon;

            case "com.lanmera.sonicdancer":
                return R.mipmap.sonicdancer_icon;

            case "com.candle.beatcar":
                return R.mipmap.beatcar_icon;

            case "com.musicgame.musicfrenzy":
                return R.mipmap.musicfrenzy_icon;

            case "com.lanmera.BeatCarRacing":
                return R.mipmap.beatcarracing_icon;

            case "com.candle.magic_piano":
                return R.mipmap.magic_piano_icon;

            default:
                return R.drawable.xa_bg_launcher;
        }
    }
    /**
     * Same package set as choseIcon but returns bundled large pictures. Only showBig uses it, as
     * the fallback for the picture view.
     */
    public int chosePicture(String pkgName){
        switch (pkgName){
            case "com.lanmera.beats.shooting":
                return R.mipmap.shooting_picture;

            case "com.lanmera.sonicdancer":
                return R.mipmap.sonicdancer_picture;

            case "com.candle.beatcar":
                return R.mipmap.beatcar_picture;

            case "com.musicgame.musicfrenzy":
                return R.mipmap.musicfrenzy_picture;

            case "com.lanmera.BeatCarRacing":
                return R.mipmap.beatcarracing_picture;

            case "com.candle.magic_piano":
                return R.mipmap.magic_piano_picture;

            default:
                return R.drawable.xa_bg_launcher;
        }
    }

    /**
     * Parses the title field as a JSON object keyed by language code and returns the entry for the
     * device language. For example, "es" reads the "es" key, while "fr" or any other code falls
     * back to "en".
     */
    public String getTitle(String titles){
        // 获取系统当前语言代码
        String language = XASdk.Inst().getContext().getResources().getConfiguration().locale.getLanguage();
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject(titles);
            switch (language){
                case "vi":
                    title = jsonObject.getString("vi");
                    break;
                case "es":
                    //是否是西语
                    title = jsonObject.getString("es");
                    break;
                case "th":
                    //是否是泰语
                    title = jsonObject.getString("th");
                    break;
                case "pt":
                    //是否是葡语
                    title = jsonObject.getString("pt");
                    break;
                // Any unlisted language reads "en". If the chosen key is missing or the text is
                // not valid JSON, the exception is caught and "" is returned.
                default:
                    title = jsonObject.getString("en");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

}
