/*
 * Exposes static entry points that send a platform name and product id to the Amazon or Google
 * billing managers, read Firebase Remote Config values, open the email composer, the in-app review
 * flow and Play Store pages, and push payment results back into the JavaScript engine. init must
 * run first: it stores the activity and the Remote Config instance in static fields that every
 * other method reads, and it starts the Google billing connection. Every activity launch goes
 * through startActivityWithSafeDK, and results reach the script side by evaluating
 * window.paymentCallback(status) on the GL thread.
 */
package org.cocos2dx.javascript.AbroadSDK;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import mml.studio.brainsurvival.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AbroadNative {
    private static String TAG = "AbroadNative";
    /**
     * Set by init; intent launches and paymentCallback dereference it, so calling them before init
     * throws NullPointerException.
     */
    private static AppActivity appActivity;
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void init(AppActivity content) {
        appActivity = content;
        GoogleBillingManager.init(content);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are fetched from the server at most once per hour; inside that window
        // fetchAndActivate serves the cached copy.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The bundled XML defaults answer getBoolean and getString until the first fetch is
        // activated, and for any key the server does not send.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Log.d(TAG, "init: ");
        // The returned task is not observed, so callers cannot tell whether the values they read
        // are still the defaults.
        mFirebaseRemoteConfig.fetchAndActivate();
    }

    public static boolean getBoolean(String key) {
        // Remote Config yields false for a key found neither in the activated config nor in the
        // defaults.
        boolean result = mFirebaseRemoteConfig.getBoolean(key);
        Log.d(TAG, "getBoolean: " + key + " : " + result);
        return result;
    }

    public static String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    public static void goBuy(String platform, String productId) {

        Log.d(TAG, "goBuy: " + platform + "---" + productId);

        // The platform is compared case-sensitively; any value other than "Amazon" or "Google"
        // does nothing, and a null platform throws.
        if (platform.equals("Amazon")) {
            AmazonBillingManager.buy(productId);
        } else if (platform.equals("Google")) {
            GoogleBillingManager.goBuy(productId);
        }
    }

    public static void getStatus(String platform, String productId) {

        // Only Google purchases can be queried
        if (!platform.equals("Amazon") && platform.equals("Google")) {
            GoogleBillingManager.getStatus(productId);
        }
    }

    public static void paymentCallback(int status) {
        // Runs the script on the Cocos GL thread rather than on the caller's thread; for example,
        // status 1 becomes window.paymentCallback(1).
        appActivity.runOnGLThread(() ->
                Cocos2dxJavascriptJavaBridge.evalString("window.paymentCallback(" + status + ")"));
    }

    public static void sendEMail(String email, String header, String body) {
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, header);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivityWithSafeDK(appActivity, intent);
    }

    public static void requestReview() {
        Log.d(TAG, "call requestReview");
        // Two steps: requestReviewFlow obtains a ReviewInfo, and only when that succeeds is
        // launchReviewFlow started with it; both outcomes are only logged.
        ReviewManager manager = ReviewManagerFactory.create(appActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Rating: launchReviewFlow() ");
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(appActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    if (task2.isSuccessful()) {
                        Log.d(TAG, "Rating: launchReviewFlow() complete ");
                    } else {
                        Log.d(TAG, "Rating: launchReviewFlow() not complete ");
                    }
                });
            } else {
                // The failure's exception is cast to the Play Core RuntimeExecutionException to
                // read its numeric error code for the log.
                int reviewErrorCode = ((RuntimeExecutionException) task.getException()).getErrorCode();
                Log.w(TAG, "requestReview: " + reviewErrorCode + " -> " + task.getException().getMessage());
            }
        });
    }

    public static void openGameDetailsPage(String packageKey) {
        Log.d(TAG, "openStore: " + packageKey);
        try {
            // An empty or null package returns before any intent is built, so neither the store
            // nor the browser opens.
            if (TextUtils.isEmpty(packageKey)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageKey);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithSafeDK(appActivity, intent);
        } catch (Exception e) {
            Log.e(TAG, "openStore: " + e.getMessage());
            // intent没法正确处理，就打开浏览器
            startActivityWithSafeDK(appActivity,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageKey)));
        }
    }

    public static void openDeveloperPage() {
        Log.d(TAG, "openDeveloperPage");
        try {
            // Uses the same market-then-browser fallback as openGameDetailsPage, here for a fixed
            // developer listing.
            Uri uri = Uri.parse("market://developer?id=Sample+Games");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithSafeDK(appActivity, intent);
        } catch (Exception e) {
            Log.e("JS: ", "openStore: " + e.getMessage());
            // intent没法正确处理，就打开浏览器
            startActivityWithSafeDK(appActivity,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Games")));
        }
    }

    // Starts an activity after letting SafeDK inspect the intent
    public static void startActivityWithSafeDK(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped silently; otherwise detectAdClick sees the intent before the
        // activity starts it.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }
}
