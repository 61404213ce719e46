package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.lanmera.sdk.cocos.helper.HelperInterface;
import com.lanmera.sdk.cocos.helper.HelperListener;
import com.lanmera.sdk.sdk.XASdk;

/**
 * The game's activity. It hands its lifecycle to the SDK and gives the bridge a listener that logs
 * every script; the Cocos engine that would run them is not part of this program.
 */
public class AppActivity extends Activity {
    private static final String TAG = "XASdk-Cocos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's view stands here.
        setContentView(new FrameLayout(this));
        HelperInterface.init(new HelperListener() {
            @Override
            public void callToCocos(String js) {
                Log.d(TAG, js);
            }
        });
        XASdk.Inst().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XASdk.Inst().onActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XASdk.Inst().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XASdk.Inst().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XASdk.Inst().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XASdk.Inst().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XASdk.Inst().onActivityDestory();
    }
}
