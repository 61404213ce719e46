package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.lanmera.sdk.sdk.XASdk;

/**
 * The game's Application: it hands its lifecycle to the SDK.
 */
public class App extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XASdk.Inst().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XASdk.Inst().onAppCreate(this);
    }
}
