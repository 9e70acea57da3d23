/*
 * Drives DYCommon through a started BelbeVo: the two loading screens and their timed hiding, the
 * quit dialog, links and store pages, channel names from metadata, getParamExt keys including the
 * signed package token and clipboard copy, and how answers are escaped and queued to the script.
 */
package com.belbevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.view.View;

import com.tencent.tmgp.hyrjgd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void startShowsLoadingScreensOverTheGameViewAndHidesThemInTurn() throws Exception {
        BelbeVo activity = Harness.start().get();
        View loading1 = activity.findViewById(R.id.rl_loading1);
        View loading2 = activity.findViewById(R.id.rl_loading2);
        assertEquals(View.VISIBLE, loading1.getVisibility());
        assertEquals(View.VISIBLE, loading2.getVisibility());

        // loading1 is hidden by 2.5 s while loading2 stays; loading2 goes by 7.5 s in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.INVISIBLE, loading1.getVisibility());
        assertEquals(View.VISIBLE, loading2.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.INVISIBLE, loading2.getVisibility());
    }

    @Test
    public void hideLoadingHidesBothLoadingScreens() throws Exception {
        BelbeVo activity = Harness.start().get();
        DYCommon.hideLoading();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_loading1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_loading2).getVisibility());
    }

    @Test
    public void tryQuitAsksFirstThenCancelStaysAndConfirmQuits() throws Exception {
        BelbeVo activity = Harness.start().get();
        // 0 asks first; the dialog's message and both button labels are checked as shown.
        DYCommon.tryQuit("0", 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel only closes the dialog: the activity keeps running and the process is not killed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        DYCommon.tryQuit("0", 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tryQuitWithOneQuitsAtOnce() throws Exception {
        BelbeVo activity = Harness.start().get();
        // 1 skips the dialog, finishing the activity and killing the process at once.
        DYCommon.tryQuit("1", 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gotoLinkOpensTheUrl() throws Exception {
        BelbeVo activity = Harness.start().get();
        DYCommon.gotoLink("https://example.com/news");
        // The link is started as an ACTION_VIEW intent whose data is the URL unchanged.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void channelNameStripsDyFromTheMetaDataOrKeepsTheDefault() throws Exception {
        Harness.start();
        // With no DAYU_CHANNEL metadata the default channel is returned.
        assertEquals("000553", DYCommon.channelName(""));
        assertEquals("dayu", DYCommon.subChannelName(""));

        // Edits the package's metadata in place, so the next call reads the new value.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.tencent.tmgp.hyrjgd").applicationInfo.metaData;
        metaData.putString("DAYU_CHANNEL", "DY123456");
        // DY123456 loses its DY prefix; XY123456 lacks the prefix and falls back to the default.
        assertEquals("123456", DYCommon.channelName(""));
        metaData.putString("DAYU_CHANNEL", "XY123456");
        assertEquals("000553", DYCommon.channelName(""));
    }

    @Test
    public void getParamExtAnswersThePlainKeys() throws Exception {
        Harness.start();
        assertEquals("FALSE", DYCommon.getParamExt("K_IS_GUEST", ""));
        assertEquals("com.tencent.tmgp.hyrjgd", DYCommon.getParamExt("K_PACKAGE_NAME", ""));
        assertEquals("1.0.0.1", DYCommon.getParamExt("K_PACKAGE_VERSION", ""));
        assertEquals(Build.FINGERPRINT, DYCommon.getParamExt("K_GET_PHONE_INFO", ""));
        // An unknown key answers "" rather than failing.
        assertEquals("", DYCommon.getParamExt("K_NO_SUCH_KEY", ""));
        assertTrue(DYCommon.MAC().length() > 0);

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Of the two locales tried, complex font is TRUE only for traditional Chinese; the
            // finally restores the default for later tests.
            assertEquals("FALSE", DYCommon.getParamExt("K_IS_COMPLEX_FONT", ""));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("TRUE", DYCommon.getParamExt("K_IS_COMPLEX_FONT", ""));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void apkInfoIsTheTokenOfThePackageCertificate() throws Exception {
        Harness.start();
        byte[] cert;
        // The same certificate that Harness.start installs as the package signature.
        try (InputStream in = getClass().getResourceAsStream("/cert.der")) {
            cert = in.readAllBytes();
        }
        String certHex = md5Hex(cert);
        String info = "k9x#2m";
        byte[] cs = info.getBytes();
        String pkg = "com.tencent.tmgp.hyrjgd";
        // Expected check: MD5 hex of bytes 0, 1, 3 and 4 of info, written as decimal numbers and
        // interleaved with the package name, the certificate hash and info itself; byte 2 is not
        // used.
        String check = md5Hex(((int) cs[0] + pkg + (int) cs[1] + certHex + (int) cs[3] + info + (int) cs[4]).getBytes());

        String token = DYCommon.getParamExt("K_APK_INFO", info);
        // The token decodes to package;certificate MD5;check.
        assertEquals(pkg + ";" + certHex + ";" + check, new String(Base64.decode(token, Base64.DEFAULT)));
    }

    private static String md5Hex(byte[] data) throws Exception {
        // Signum 1 reads the digest as unsigned, and %032x pads leading zeros so there are always
        // 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void copyToClipboardCopiesAndAnswersOnlyWithAListener() throws Exception {
        BelbeVo activity = Harness.start().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Without ;listener nothing is copied, though TRUE is still returned.
        assertEquals("TRUE", DYCommon.getParamExt("K_COPY_TO_CLIPBOARD", "invite-code"));
        assertFalse(clipboard.hasPrimaryClip());

        // invite-code;5 copies invite-code and answers listener 5 with event TRUE and the text as
        // param.
        assertEquals("TRUE", DYCommon.getParamExt("K_COPY_TO_CLIPBOARD", "invite-code;5"));
        assertEquals("invite-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("dy.utils.popInvoke(5, false)('{\"event\":\"TRUE\",\"param\":\"invite-code\"}')",
                Harness.answer(5, "TRUE"));
    }

    @Test
    public void showMarketOpensThePageAndAnswers() throws Exception {
        BelbeVo activity = Harness.start().get();
        // params is JSON carrying the url to open and the listener to answer.
        DYCommon.getParamExt("K_SHOW_MARKET", "{\"url\":\"market://details?id=com.example\",\"listener\":9}");
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        Harness.answer(9, "SHOW_MARKET_SUCC");
    }

    @Test
    public void answersReachTheScriptOnTheGlThreadEscaped() throws Exception {
        Harness.start();
        DYCommon.notifyScriptListener("EV", "a\"b\\c\nd'e", 4);
        // Listener -1 produces no script line, and a null param from notifyScriptListenerEx
        // becomes {}.
        DYCommon.notifyScriptListener("EV", "", -1);
        DYCommon.notifyScriptListenerEx("EX", null, 6, true);
        DYCommon.evalFunc("onBack", "1");
        // evalFunc reaches the script before the main looper runs; the listener answers appear
        // only once it idles, in call order.
        assertEquals(Arrays.asList("dy.utils.evalFunc(onBack, true)(1)"), Harness.script());

        shadowOf(Looper.getMainLooper()).idle();
        // In the script text the param's quote becomes three backslashes and a quote, its
        // backslash four backslashes, its newline two backslashes and n, and the apostrophe is
        // dropped.
        assertEquals(Arrays.asList("dy.utils.evalFunc(onBack, true)(1)",
                "dy.utils.popInvoke(4, false)('{\"event\":\"EV\",\"param\":\"a\\\\\\\"b\\\\\\\\c\\\\nde\"}')",
                "dy.utils.popInvoke(6, true)('{\"event\":\"EX\",\"param\":\"{}\"}')"), Harness.script());
    }
}
