/*
 * Checks that a CallBack delivers its result only once, whether it was built from a listener
 * interface or from a target object and a method name. Also checks that LogUtil's messages reach
 * the log under LogUtil.TAG, read back through Robolectric's ShadowLog.
 */
package com.sdk.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * A public class with a public method, found by CallBack through the name "onDone".
     */
    public static class Handler {
        public final List<String> got = new ArrayList<>();

        public void onDone(String result) {
            got.add(result);
        }
    }

    @Test
    public void callBackFiresOnceByInterfaceAndByMethodName() {
        final List<Integer> got = new ArrayList<>();
        CallBack<Integer> byInterface = new CallBack<>(new CallBack.CallBackInstanceInterface<Integer>() {
            @Override
            public void callback(Integer result) {
                got.add(result);
            }
        }, 1);
        // The result is set after construction; the 1 given at construction is replaced by 7.
        byInterface.setResult(7);
        byInterface.triggerCallback();
        // The second trigger must add nothing, so the list holds one entry.
        byInterface.triggerCallback();
        assertEquals(List.of(7), got);

        Handler handler = new Handler();
        // Here the result comes with the constructor, and the method is named as a string.
        CallBack<String> byName = new CallBack<>(handler, "onDone", "paid");
        byName.triggerCallback();
        byName.triggerCallback();
        assertEquals(List.of("paid"), handler.got);
    }

    @Test
    public void logUtilWritesToTheLog() {
        LogUtil.log_D("ad", "loaded");
        LogUtil.log_E("failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogUtil.TAG);
        // log_D's two arguments come out as one message joined by a space.
        assertEquals("ad loaded", logs.get(0).msg);
        assertEquals("failed", logs.get(1).msg);
    }
}
