/*
 * Checks that the game bridge's review call first requests and then launches the review flow. It
 * also checks that the store call starts a Play Store view intent for the package passed in, or
 * for mml.studio.brainsurvival when the argument is empty. Only the Google services plug is
 * loaded.
 */
package com.lanmera.sdk.plug.google.services;

import android.content.Intent;

import com.lanmera.sdk.cocos.helper.HelperInterface;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.TestApp;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review flow and the Play Store page, through the bridge.
 */
@Config(application = GoogleServicesPlugTest.App.class)
public class GoogleServicesPlugTest extends AppTestBase {
    public static class App extends TestApp {
        public App() {
            // The manifest's XASDK_PLUGS metadata decides which plug classes load, and only this
            // one is listed here.
            meta("XASDK_PLUGS", "com.lanmera.sdk.plug.google.services.GoogleServicesPlug");
        }
    }

    @Test
    public void reviewAlertLaunchesTheFlowOnceTheRequestHasAnswered() {
        HelperInterface.showReviewAlert();
        // The launch is logged only after the request's answer runs on the main looper, so the log
        // holds both lines only once idle() has run.
        idle();
        assertEquals(Arrays.asList("request review flow mml.studio.brainsurvival",
                "launch review flow mml.studio.brainsurvival"), logs("ReviewManager"));
    }

    @Test
    public void appStoreOpensThePackagePageInThePlayStore() {
        // Each pair is the package passed in and the package expected in the URL. The empty
        // argument checks the fallback package.
        String[][] calls = {{"com.example.game", "com.example.game"}, {"", "mml.studio.brainsurvival"}};
        for (String[] call : calls) {
            HelperInterface.startAppStore(call[0]);
            idle();
            String pkg = call[1];
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=" + pkg, intent.getDataString());
            // The intent is bound to the Play Store app's package, so the https link opens there
            // rather than in a browser.
            assertEquals("com.android.vending", intent.getPackage());
        }
    }
}
