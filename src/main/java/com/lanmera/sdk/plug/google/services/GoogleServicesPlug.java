/*
 * Exposes Google Play in-app review and the Play Store product page to the plugin host through
 * string commands. On activity creation it builds a review manager and asynchronously requests
 * review info, keeping it in a static field. The "showReviewAlert" command launches the review
 * flow only after that info has arrived and does nothing before then. The "startAppStore" command
 * opens the store page for a given package name or, by default, the current activity's package.
 * Review calls therefore depend on onActivityCreate having run first.
 */
package com.lanmera.sdk.plug.google.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class GoogleServicesPlug implements IPlug {
    final private String TAG = "XASdk-GoogleServices";
    /**
     * Static, so review info obtained through one instance is seen by all of them; it stays null
     * until a request succeeds.
     */
    private static ReviewInfo reviewInfo = null;
    private ReviewManager manager;

    @Override
    public String getName() {
        return "google_services";
    }

    @Override
    public Object plugCall(String cmd, Object... args) {
        // Commands are matched exactly and case-sensitively, an unknown command does nothing, and
        // every command returns null.
        if (cmd.equals("showReviewAlert")) {
            showReviewAlert();
        }
        if(cmd.equals("startAppStore")){
            startAppStore(args);
        }
        return null;
    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        // Each activity creation makes a new manager and a new request, replacing the earlier
        // manager; the cached info is overwritten only when the new request succeeds.
        manager = ReviewManagerFactory.create(XASdk.Inst().getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                reviewInfo = task.getResult();
                Log.d(TAG, "showReviewAlertReady");
            }else{
                Log.e(TAG, "showReviewAlertFail");
            }
        });

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }

    @Override
    public void onActivityRestart() {

    }

    public void showReviewAlert(){
        Log.d(TAG, "showReviewAlert: try");
        // Before the request completes, or after it failed, this is a no-op. The completion
        // listener logs the same message whatever the task's outcome.
        if(reviewInfo != null){
            Task<Void> result = manager.launchReviewFlow(XASdk.Inst().getActivity(), reviewInfo);
            result.addOnCompleteListener(task -> Log.d(TAG, "showReviewAlert success"));
        }

    }

    public void startAppStore(Object...args){
        String pkgName = "";
        // Example: startAppStore() and startAppStore("") both fall back to the running activity's
        // package name.
        if(args.length > 0){
            pkgName = (String) args[0];
        }
        if(pkgName == null || pkgName.equals("")){
            pkgName = XASdk.Inst().getActivity().getPackageName();
        }
        try {
            Log.d(TAG, "startAppStore:"+pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ pkgName));
            // Restricting the intent to the Play Store package means a device without it throws
            // ActivityNotFoundException, which the catch below only logs.
            intent.setPackage("com.android.vending");
            XASdk.Inst().getActivity().startActivity(intent);
        }catch (Exception e){
            Log.e(TAG, "startAppStore: false"+e);
        }
    }
}
