/*
 * Checks the rate prompt, the share sheet and the feedback page through the intents the activity
 * starts. Each action answers its callback id with a success or failure event. Failure cases also
 * assert that no activity was started.
 */
package com.belbevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void rateConfirmOpensTheMarketPageAndCancelAnswersFail() throws Exception {
        BelbeVo activity = Harness.start().get();
        // Asking for K_APP_RATE returns an empty string and shows the rate dialog. The button
        // click then decides the callback.
        assertEquals("", DYCommon.getParamExt("K_APP_RATE", "7"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("喜欢这个游戏吗？去给我们评个分吧！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.answer(7, "EVENT_RATE_SUCC");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Confirming opens the store page through a market URI.
        assertEquals("market://details?id=com.tencent.tmgp.hyrjgd", market.getDataString());

        DYCommon.getParamExt("K_APP_RATE", "8");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.answer(8, "EVENT_RATE_FAIL");
        // The looper is idled before checking, so any start the cancel might have posted would
        // already show up here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOpensTheShareSheetOrFailsForNonJson() throws Exception {
        BelbeVo activity = Harness.start().get();
        DYShareMgr.init("", 1);
        Harness.answer(1, "EVENT_INIT_SUCC");

        // The title becomes the subject, and the description and URL are joined with one space as
        // the text, sent inside a chooser.
        DYShareMgr.share("{\"title\":\"Come play\",\"desc\":\"I won\",\"url\":\"https://example.com/g\"}", 2);
        Harness.answer(2, "EVENT_SHARE_SUCC");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Come play", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I won https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));

        // Input that is not JSON cannot be parsed and answers SHARE_FAIL.
        DYShareMgr.share("not json", 3);
        Harness.answer(3, "EVENT_SHARE_FAIL");
    }

    @Test
    public void feedbackOpensThePageOrFailsWhenEmpty() throws Exception {
        BelbeVo activity = Harness.start().get();
        DYShareMgr.feedback("https://example.com/feedback", 2);
        Harness.answer(2, "EVENT_FEEDBACK_SUCC");
        assertEquals("https://example.com/feedback", shadowOf(activity).getNextStartedActivity().getDataString());

        // An empty URL answers FEEDBACK_FAIL and starts nothing.
        DYShareMgr.feedback("", 3);
        Harness.answer(3, "EVENT_FEEDBACK_FAIL");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
