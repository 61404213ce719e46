package org.cocos2dx.javascript;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would, through AppActivity, before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    private final String savedRemoteConfig = System.getProperty(FirebaseRemoteConfig.FILE_PROPERTY);

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopApp() {
        if (controller != null) controller.pause().stop().destroy();
        if (savedRemoteConfig == null) System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        else System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, savedRemoteConfig);
    }

    /** Publishes these remote config values (a JSON file) for the next fetch, or none when null. */
    protected void publish(String published) throws Exception {
        if (published == null) {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
            return;
        }
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), published.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    /** Waits until the Firebase plug's fetch has ended and its listeners have run. */
    protected void awaitFetch() throws InterruptedException {
        for (int i = 0; i < 100 && logs("XASdk-Firebase").stream().noneMatch(m -> m.startsWith("Config params")); i++) settle(50);
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, as time passes on a device. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work of other threads that posts back to the main looper. */
    protected void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Every script handed to the game so far. */
    protected List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XASdk-Cocos")) {
            if (item.type == Log.DEBUG) out.add(item.msg);
        }
        return out;
    }

    /** The views with this id that are on screen. */
    protected List<View> visible(int id) {
        List<View> out = new ArrayList<>();
        collect(controller.get().getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        if (!view.isShown()) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** Log lines of a tag. */
    protected List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }
}
