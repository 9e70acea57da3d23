/*
 * Runs the app from a file of script-style calls instead of fixed checks: it starts the pay
 * callback server and BelbeVo, then for each non-blank line calls a static method of a
 * com.belbevo.common class by reflection, advances the main looper, and prints the return value,
 * every new script line and a one-line summary of the screen.
 */
package com.belbevo.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Button;

import com.tencent.tmgp.hyrjgd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import payserver.PayCallbackServer;

/**
 * The start: `mvn -q test -Dtest=Launch [-Dcalls=FILE]`. Starts the pay server stand-in and BelbeVo,
 * then makes each call of FILE (`Class.method|arg|arg…`, a class of com.belbevo.common) as the game
 * script does through the engine's bridge, printing what comes back and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        PayCallbackServer.start();
        BelbeVo activity = Harness.start().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        System.out.println("screen: " + screen(activity));

        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        int seen = 0;
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // Limit -1 keeps trailing empty fields, so DYCommon.gotoLink| passes one empty string.
            String[] parts = line.trim().split("\\|", -1);
            // The last dot splits class from method, so DYADMgr.show|x|4 calls show with x and 4.
            int dot = parts[0].lastIndexOf('.');
            Class<?> cls = Class.forName("com.belbevo.common." + parts[0].substring(0, dot));
            Object result = null;
            try {
                result = call(cls, parts[0].substring(dot + 1), parts);
            } catch (Exception e) {
                // Exceptions are printed as the result rather than ending the run; one with a
                // cause, such as the InvocationTargetException from a throwing method, is replaced
                // by that cause.
                result = e.getCause() != null ? e.getCause() : e;
            }
            // Sixty rounds advance 6 s of looper time while giving other threads about 1.8 s of
            // real time to answer.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            System.out.println("return: " + result);
            List<String> script = Harness.script();
            // seen carries over between lines, so each script line is printed once, under the call
            // after which it appeared.
            for (; seen < script.size(); seen++) {
                System.out.println("script: " + script.get(seen));
            }
            System.out.println("screen: " + screen(activity));
        }
    }

    private static Object call(Class<?> cls, String name, String[] parts) throws Exception {
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first public method with this name and argument count wins; overloads with the
            // same count are not told apart.
            if (method.getName().equals(name) && types.length == parts.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // int parameters are parsed from the text; every other parameter gets the text
                    // itself, so it must accept a String.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
                }
                // A null target means only static methods can be called.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " with " + (parts.length - 1) + " arguments");
    }

    private static String screen(BelbeVo activity) {
        StringBuilder out = new StringBuilder();
        out.append("loading1 ").append(visibility(activity.findViewById(R.id.rl_loading1)));
        out.append(", loading2 ").append(visibility(activity.findViewById(R.id.rl_loading2)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("; dialog \"").append(shadowOf(dialog).getMessage()).append("\"");
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    out.append(" [").append(button.getText()).append("]");
                }
            }
        }
        // getNextStartedActivity consumes the intent, so each started activity is reported once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            out.append("; started ").append(started.toUri(0));
        }
        if (activity.isFinishing()) {
            out.append("; activity finished");
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            out.append("; process ended");
        }
        return out.toString();
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
