// Stand-in for IronSource's mediation SDK entry point: it is told when the app's activity resumes and
// pauses, and logs it (tag "IronSource").
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    private static final String TAG = "IronSource";

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume: " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause: " + activity);
    }
}
