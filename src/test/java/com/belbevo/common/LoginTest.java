/*
 * Tests DYLoginMgr over DYLoginHandlerOpen: QQ and WeChat login with the account named by the
 * ysdk.user property, failure before init or without an account, the WeChat login that never
 * answers, logout, and the activity hooks that reach YSDK.
 */
package com.belbevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belbevo.open.common.DYIAPHandlerOpen;
import com.belbevo.open.common.DYLoginHandlerOpen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void clearAccount() {
        // Clearing the account keeps one test's login from reaching the next.
        System.clearProperty("ysdk.user");
    }

    /**
     * Reads a private String field of the payment handler singleton, to see what a login handed
     * it.
     */
    private static String payField(String name) throws Exception {
        Field field = DYIAPHandlerOpen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(DYIAPHandlerOpen.getInstance());
    }

    @Test
    public void loginWithQqAndWeChatAnswersTheAccountAndFillsThePayment() throws Exception {
        System.setProperty("ysdk.user", "alice");
        Harness.start();
        DYLoginMgr.init("", 1);
        Harness.answer(1, "EVENT_INIT_SUCC");

        DYLoginMgr.login("qq", 2);
        String answer = Harness.answer(2, "EVENT_LOGIN_SUCC");
        JSONObject qq = DYLoginHandlerOpen.getInstance().getLoginRet();
        assertTrue(answer.contains(qq.getString("open_id")));
        // QQ gives userId from open_id, userKey from pay_token, session type kp_actoken and pfKey
        // from pf_key.
        assertEquals(qq.getString("open_id"), payField("userId"));
        assertEquals(qq.getString("pay_token"), payField("userKey"));
        assertEquals("kp_actoken", payField("sessionType"));
        assertEquals(qq.getString("pf_key"), payField("pfKey"));
        // A successful login also starts the anti-addiction timing.
        assertTrue(Harness.ysdk().contains("setAntiAddictGameStart"));

        DYLoginMgr.login("wx", 3);
        Harness.answer(3, "EVENT_LOGIN_SUCC");
        JSONObject wx = DYLoginHandlerOpen.getInstance().getLoginRet();
        // WeChat takes userKey from access_token instead, with session type wc_actoken.
        assertEquals(wx.getString("access_token"), payField("userKey"));
        assertEquals("wc_actoken", payField("sessionType"));
    }

    @Test
    public void loginBeforeInitOrWithoutAQqAccountFails() throws Exception {
        Harness.start();
        DYLoginMgr.login("qq", 2);
        Harness.answer(2, "EVENT_LOGIN_FAIL");
        // Before init the login fails without YSDK ever being asked to log in.
        assertFalse(Harness.ysdk().contains("login QQ"));

        DYLoginMgr.init("", 1);
        DYLoginMgr.login("qq", 3);
        // With no ysdk.user set, the login fails with 1001 in the answer and no login is kept.
        assertTrue(Harness.answer(3, "EVENT_LOGIN_FAIL").contains("1001"));
        assertNull(DYLoginHandlerOpen.getInstance().getLoginRet());
    }

    @Test
    public void weChatLoginWithNoAnswerFailsOnceWhenTheGameComesBack() throws Exception {
        ActivityController<BelbeVo> controller = Harness.start();
        DYLoginMgr.init("", 1);
        DYLoginMgr.login("wx", 4);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, only the init answer is in the script, because the WeChat login is still
        // waiting.
        assertEquals(1, Harness.script().size());

        // Coming back to the game fails the pending login once; the second pause and resume add no
        // line.
        controller.pause().resume();
        Harness.answer(4, "EVENT_LOGIN_FAIL");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Harness.script().size());
    }

    @Test
    public void logoutAnswersTheRegisteredListenerAndForgetsTheLogin() throws Exception {
        System.setProperty("ysdk.user", "alice");
        Harness.start();
        DYLoginMgr.init("", 1);
        DYLoginMgr.login("qq", 2);
        Harness.answer(2, "EVENT_LOGIN_SUCC");

        // logout answers through the listener given to regLogout, here 8.
        DYLoginMgr.regLogout("", 8);
        DYLoginMgr.logout("", 9);
        Harness.answer(8, "EVENT_LOGOUT_SUCC");
        assertTrue(Harness.ysdk().contains("logout"));
        assertNull(DYLoginHandlerOpen.getInstance().getLoginRet());
    }

    @Test
    public void activityResultsReachYsdkAfterInitAndDestroyEndsTheTiming() throws Exception {
        ActivityController<BelbeVo> controller = Harness.start();
        controller.get().onActivityResult(10001, Activity.RESULT_OK, null);
        // Before init the result is not passed to YSDK; after it, the request code and RESULT_OK,
        // which is -1, are logged.
        assertFalse(Harness.ysdk().contains("onActivityResult 10001 -1"));

        DYLoginMgr.init("", 1);
        controller.get().onActivityResult(10001, Activity.RESULT_OK, null);
        assertTrue(Harness.ysdk().contains("onActivityResult 10001 -1"));

        // Destroying the activity ends the anti-addiction timing.
        controller.pause().stop().destroy();
        assertTrue(Harness.ysdk().contains("setAntiAddictGameEnd"));
    }
}
