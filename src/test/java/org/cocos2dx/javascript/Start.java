/*
 * Runs the app under Robolectric and plays a list of calls given in the calls system property.
 * After each call it prints the new log lines, then prints every script the game was sent. The run
 * order is: start the manifest's providers, build and set up AppActivity, and save the network
 * state. Each parsed call then runs through call(), which handles the pseudo-calls itself and
 * otherwise finds a matching static method on HelperInterface by reflection. waitFor advances the
 * main looper's clock while sleeping for real, so work posted from other threads also gets to run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.lanmera.sdk.cocos.helper.HelperInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app under Robolectric, makes the game's bridge calls given in
 * -Dcalls, and prints the app's log and every script handed to the game. Besides the bridge's
 * methods, calls may be wait(seconds), offline(), online(), background() and foreground().
 * Example: -Dcalls="showInters(); wait(5); pay('{\"productId\":\"coins_100\",\"productName\":\"Coins\"}')"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Kept so background and foreground can move the same activity through its lifecycle.
     */
    private ActivityController<AppActivity> controller;
    /**
     * Index of the next log entry print() has not yet shown.
     */
    private int printed = 0;
    /**
     * The network info at startup, put back by online().
     */
    private android.net.NetworkInfo savedNetwork;

    @Test
    public void run() throws Exception {
        // Creates the providers the manifest declares before the activity is built, as a real
        // process would.
        AppProcess.startProviders(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        savedNetwork = ((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // One second for startup work to settle before the first call.
        waitFor(1);
        // For each call: print the log so far, echo the call, print any return value, then give it
        // 0.2 s.
        for (List<String> call : parse(System.getProperty("calls", ""))) {
            print();
            System.out.println("> " + call);
            Object ret = call(call.get(0), call.subList(1, call.size()));
            if (ret != null) System.out.println("< " + ret);
            waitFor(0.2);
        }
        print();
        System.out.println("== scripts handed to the game:");
        // Unlike the base class's scripts(), this prints every line under the tag, not only DEBUG
        // ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XASdk-Cocos")) System.out.println(item.msg);
    }

    private Object call(String name, List<String> args) throws Exception {
        // Pseudo-calls are checked first, so a bridge method with the same name cannot be reached.
        switch (name) {
            case "wait": waitFor(Double.parseDouble(args.get(0))); return null;
            case "offline": network().setActiveNetworkInfo(null); return null;
            case "online": network().setActiveNetworkInfo(savedNetwork); return null;
            case "background": controller.pause().stop(); return null;
            case "foreground": controller.restart().resume(); return null;
        }
        // Takes the first public method with a matching name and argument count. Arguments are
        // converted to int or boolean by parameter type and otherwise passed as strings;
        // parseBoolean gives false for anything but "true", ignoring case.
        for (Method m : HelperInterface.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                String a = args.get(i);
                values[i] = types[i] == int.class ? Integer.parseInt(a)
                        : types[i] == boolean.class ? Boolean.parseBoolean(a) : a;
            }
            // Invoked with a null receiver, so only static methods work.
            return m.invoke(null, values);
        }
        throw new IllegalArgumentException("no bridge call " + name + " with " + args.size() + " arguments");
    }

    private org.robolectric.shadows.ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Lets time run on the main looper and gives other threads the same time. */
    private void waitFor(double seconds) throws InterruptedException {
        // Steps of 50 ms. For example, 0.2 s gives t = 0, 50, 100 and 150, which is four steps or
        // 200 ms; any positive value below 0.05 still takes one step.
        for (long t = 0; t < seconds * 1000; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            // The log priority indexes this string: 2 is V, 3 is D, 4 is I, 5 is W, 6 is E and 7
            // is A.
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                    + (item.throwable != null ? " " + Log.getStackTraceString(item.throwable) : ""));
        }
    }

    /** name(arg, 'text', ...) calls, separated by ';' or spaces; quoted args are taken as they are. */
    static List<List<String>> parse(String text) {
        // Worked case: "showInters(); wait(5) pay('a, b')" gives [showInters], [wait, 5] and [pay,
        // a, b]. Quote marks are dropped, and a comma between quotes stays part of the argument.
        List<List<String>> calls = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == ';' || Character.isWhitespace(c)) { i++; continue; }
            // With no '(' after a name, indexOf returns -1 and substring throws.
            int open = text.indexOf('(', i);
            List<String> call = new ArrayList<>();
            call.add(text.substring(i, open).trim());
            i = open + 1;
            StringBuilder arg = new StringBuilder();
            boolean quoted = false, any = false;
            for (; i < text.length(); i++) {
                c = text.charAt(i);
                // A pair of quotes marks an argument as given, so '' still adds an empty argument,
                // while f() adds none.
                if (c == '\'') { quoted = !quoted; any = true; continue; }
                if (!quoted && (c == ',' || c == ')')) {
                    if (any || arg.toString().trim().length() > 0) call.add(quoted ? arg.toString() : arg.toString().trim());
                    arg.setLength(0);
                    any = false;
                    if (c == ')') { i++; break; }
                    continue;
                }
                arg.append(c);
            }
            calls.add(call);
        }
        return calls;
    }
}
