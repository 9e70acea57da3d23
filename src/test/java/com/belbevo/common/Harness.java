package com.belbevo.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.belbevo.open.common.DYADHandlerOpen;
import com.belbevo.open.common.DYCommonHandlerOpen;
import com.belbevo.open.common.DYIAPHandlerOpen;
import com.belbevo.open.common.DYLoginHandlerOpen;
import com.belbevo.open.common.DYShareHandlerOpen;
import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the program as a new process would, and reads what reached the script. */
public class Harness {

    /**
     * Clears the statics that a new process starts without (Robolectric keeps loaded classes
     * between tests), gives the package its signing certificate, and starts BelbeVo.
     */
    public static ActivityController<BelbeVo> start() throws Exception {
        // Each test gets fresh handler singletons, so state from one test cannot reach another.
        Class<?>[] handlers = {DYCommonHandlerOpen.class, DYADHandlerOpen.class, DYIAPHandlerOpen.class,
                DYLoginHandlerOpen.class, DYShareHandlerOpen.class};
        for (Class<?> handler : handlers) {
            setStatic(handler, "mInstance", null);
        }
        // Must come after the reset: the managers still hold the old instances and are pointed at
        // the newly created ones.
        setStatic(DYCommon.class, "mCommonHandler", DYCommonHandlerOpen.getInstance());
        setStatic(DYADMgr.class, "mADHandler", DYADHandlerOpen.getInstance());
        setStatic(DYIAPMgr.class, "mIapHandler", DYIAPHandlerOpen.getInstance());
        setStatic(DYLoginMgr.class, "mLoginHandler", DYLoginHandlerOpen.getInstance());
        setStatic(DYShareMgr.class, "mShareHandler", DYShareHandlerOpen.getInstance());
        // -1 leaves no logout listener registered.
        setStatic(DYLoginMgr.class, "mLogoutListener", -1);
        // Cleared so a recharge answer set by one test does not carry into the next.
        YSDKApi.rechargeAnswer = null;

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        try (InputStream in = Harness.class.getResourceAsStream("/cert.der")) {
            // K_APK_INFO reads this signature; CommonTest builds its expected token from the same
            // file.
            info.signatures = new Signature[] {new Signature(in.readAllBytes())};
        }
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(BelbeVo.class).setup();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper's due work until cond holds, waiting for other threads; fails after 10 s. */
    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // The deadline is in real time, because answers may come from background threads that
        // looper time does not move.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; script: " + script());
            }
            // The pause lets other threads run between idle passes.
            Thread.sleep(10);
        }
    }

    /** What was logged under tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Every string that reached the script engine, oldest first. */
    public static List<String> script() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** Waits for the answer to listener that names event, and returns it as the script gets it. */
    public static String answer(final int listener, final String event) throws InterruptedException {
        // Matches only answers whose second argument is false; answers sent with true are never
        // found.
        final String head = "dy.utils.popInvoke(" + listener + ", false)(";
        final String[] found = {null};
        await(event + " to " + listener, () -> {
            for (String s : script()) {
                // Returns the oldest match, so a repeated listener and event pair finds the
                // earlier answer again.
                if (s.startsWith(head) && s.contains("\"event\":\"" + event + "\"")) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the YSDK stand-in was asked, oldest first. */
    public static List<String> ysdk() {
        return logs(YSDKApi.TAG);
    }
}
