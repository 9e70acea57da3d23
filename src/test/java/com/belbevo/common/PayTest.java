/*
 * Drives the in-app purchase flow against the YSDK and pay-server stubs and checks each callback's
 * event. An order is either confirmed by the local pay server or sent to a YSDK recharge, whose
 * stubbed answer is posted on the main looper after RECHARGE_ANSWER_DELAY. Tests that need that
 * answer advance the paused Robolectric looper by exactly that delay. Setup starts the server, so
 * a test that stops it must start it again.
 */
package com.belbevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbevo.open.common.DYLoginHandlerOpen;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import payserver.PayCallbackServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private ActivityController<BelbeVo> controller;

    @Before
    public void startWithPaymentInited() throws Exception {
        // start returns early when the server is already running, so running this before every
        // test is harmless.
        PayCallbackServer.start();
        controller = Harness.start();
        DYIAPMgr.init("", 1);
    }

    @After
    public void clearAccount() {
        // Without ysdk.user, the stub's QQ login answers user-cancelled. Clearing it keeps one
        // test's account from leaking into the next.
        System.clearProperty("ysdk.user");
    }

    /**
     * A price of "6" should appear as 60 coins in the recharge log line that awaitRecharge
     * matches.
     */
    private static String order(String orderId) {
        return "{\"orderId\":\"" + orderId + "\",\"id\":\"1\",\"name\":\"coins\",\"price\":\"6\"}";
    }

    /**
     * Waits until a logged recharge shows 60 coins and an icon of at least one byte. The zone
     * number may be empty.
     */
    private static void awaitRecharge() throws InterruptedException {
        Harness.await("recharge", () -> Harness.ysdk().stream()
                .anyMatch(s -> s.matches("recharge zone \\d* coins 60 icon [1-9]\\d* bytes")));
    }

    @Test
    public void secondInitWhileOneIsPendingFails() throws Exception {
        // Both init calls come from one non-main thread. The second, with id 3, is expected to
        // fail while id 2 is still pending and later succeeds.
        Thread engine = new Thread(() -> {
            DYIAPMgr.init("", 2);
            DYIAPMgr.init("", 3);
        });
        engine.start();
        engine.join();
        Harness.answer(3, "EVENT_INIT_FAIL");
        Harness.answer(2, "EVENT_INIT_SUCC");
    }

    @Test
    public void unpaidOrderOpensRechargeWithTheLoginAndAnswersPayFail() throws Exception {
        // A signed-in account gives login tokens derived from "bob", so the pay-server query can
        // carry a real openid.
        System.setProperty("ysdk.user", "bob");
        DYLoginMgr.init("", 1);
        DYLoginMgr.login("qq", 2);
        Harness.answer(2, "EVENT_LOGIN_SUCC");

        // The pay server prints each request URI to System.out, so stdout is captured to inspect
        // the query. The finally block restores it even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DYIAPMgr.pay(order("o-2"), 5);
            awaitRecharge();
        } finally {
            System.setOut(out);
        }
        String request = printed.toString();
        assertTrue(request, request.contains("openid=" + DYLoginHandlerOpen.getInstance().getLoginRet().getString("open_id")));
        assertTrue(request, request.contains("order_id=o-2"));
        // Zone 1 is expected once a login is present.
        assertTrue(Harness.ysdk().stream().anyMatch(s -> s.startsWith("recharge zone 1 ")));

        // The stub's default answer (ret 1, payState 1) is unpaid. It only fires after the looper
        // is advanced by the delay, which leads to PAY_FAIL for o-2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YSDKApi.RECHARGE_ANSWER_DELAY));
        assertTrue(Harness.answer(5, "EVENT_PAY_FAIL").contains("o-2"));
    }

    @Test
    public void orderPaidOnTheServerSucceedsAtOnce() throws Exception {
        // Marking the order paid before paying lets the server answer SUCCESS straight away, so no
        // recharge should be logged at all.
        PayCallbackServer.markPaid("o-3");
        DYIAPMgr.pay(order("o-3"), 5);
        Harness.answer(5, "EVENT_PAY_SUCC");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.ysdk().stream().noneMatch(s -> s.startsWith("recharge")));
    }

    @Test
    public void rechargePaidIsConfirmedByTheServerAndFlag3100LogsOut() throws Exception {
        // ret 0 with payState 0 is a paid answer. The order is marked paid only after the recharge
        // opens but before the answer fires, so the server confirms it.
        YSDKApi.rechargeAnswer = new PayRet(0, 0, 0);
        DYIAPMgr.pay(order("o-4"), 5);
        awaitRecharge();
        PayCallbackServer.markPaid("o-4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YSDKApi.RECHARGE_ANSWER_DELAY));
        Harness.answer(5, "EVENT_PAY_SUCC");

        // A failed answer carrying flag 3100 is expected to fire the logout callback registered
        // with id 9, not a pay result.
        YSDKApi.rechargeAnswer = new PayRet(1, 3100, 0);
        DYLoginMgr.regLogout("", 9);
        DYIAPMgr.pay(order("o-5"), 6);
        awaitRecharge();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YSDKApi.RECHARGE_ANSWER_DELAY));
        Harness.answer(9, "EVENT_LOGOUT_SUCC");
    }

    @Test
    public void payFailsForBadParamsNoServerAndASecondPendingPay() throws Exception {
        DYIAPMgr.pay("not json", 5);
        Harness.answer(5, "EVENT_PAY_FAIL");

        DYIAPMgr.pay(order("o-7"), 6);
        // o-8 arrives while o-7 is still pending, so it fails at once. o-7 later fails when its
        // unpaid recharge answer arrives.
        DYIAPMgr.pay(order("o-8"), 7);
        assertTrue(Harness.answer(7, "EVENT_PAY_FAIL").contains("o-8"));
        awaitRecharge();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YSDKApi.RECHARGE_ANSWER_DELAY));
        Harness.answer(6, "EVENT_PAY_FAIL");

        // With no server listening, the order cannot be checked and must fail. The server is
        // restarted in finally because later tests rely on it.
        PayCallbackServer.stop();
        try {
            DYIAPMgr.pay(order("o-9"), 8);
            Harness.answer(8, "EVENT_PAY_FAIL");
        } finally {
            PayCallbackServer.start();
        }
    }

    @Test
    public void resumeWhileRechargeIsOpenAsksTheServer() throws Exception {
        DYIAPMgr.pay(order("o-6"), 5);
        awaitRecharge();
        PayCallbackServer.markPaid("o-6");
        // The looper is never advanced here, so PAY_SUCC must come from the server check made on
        // resume, not from the delayed recharge answer.
        controller.pause().resume();
        Harness.answer(5, "EVENT_PAY_SUCC");
    }
}
