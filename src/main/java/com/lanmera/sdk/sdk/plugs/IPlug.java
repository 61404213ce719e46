package com.lanmera.sdk.sdk.plugs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * One plug of the SDK, created by name from the meta-data plug list. XASdk hands it every
 * lifecycle call in list order.
 */
public interface IPlug {
    String getName();

    Object plugCall(String cmd, Object... args);

    void attachBaseContext(Context base);

    void onAppCreate(Application app);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart();

    void onActivityRestart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestory();
}
