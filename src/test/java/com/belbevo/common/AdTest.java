/*
 * Checks through DYADMgr that init answers the script and preloads an ad, that show rewards after
 * a delay and then loads the next ad, and that show before init fails.
 */
package com.belbevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Counts messages logged under GDT that start with call, such as loadAD or showAD.
     */
    private static long gdt(String call) {
        return Harness.logs("GDT").stream().filter(msg -> msg.startsWith(call)).count();
    }

    @Test
    public void initAnswersAndPreloadsAnAd() throws Exception {
        Harness.start();
        assertEquals("FALSE", DYADMgr.canShow(""));
        DYADMgr.init("", 1);
        Harness.answer(1, "EVENT_INIT_SUCC");
        assertEquals(1, gdt("loadAD"));
        assertEquals("TRUE", DYADMgr.canShow(""));
    }

    @Test
    public void showPlaysTheVideoAndRewardsThenTheNextAdLoads() throws Exception {
        Harness.start();
        DYADMgr.init("", 1);
        shadowOf(Looper.getMainLooper()).idle();

        DYADMgr.show("", 4);
        // At 499 ms only the init answer is in the script; the reward comes at the 500th
        // millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, Harness.script().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The reward param is itself JSON, escaped once inside the answer's JSON and again inside
        // the quoted script string, hence three backslashes before each quote.
        assertTrue(Harness.answer(4, "EVENT_REWARD").contains("{\\\\\\\"reason\\\\\\\":\\\\\\\"success:\\\\\\\"}"));
        assertEquals(2, gdt("loadAD"));

        DYADMgr.show("", 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Harness.answer(5, "EVENT_REWARD");
        assertEquals(2, gdt("showAD"));
    }

    @Test
    public void showAfterTheCachedAdExpiresLoadsAnotherAndRewards() throws Exception {
        Harness.start();
        DYADMgr.init("", 1);
        // Lets 31 minutes pass, so show meets a cached ad the test treats as expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));

        DYADMgr.show("", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Harness.answer(4, "EVENT_REWARD");
        assertEquals(1, gdt("showAD"));
    }

    @Test
    public void showBeforeInitFailsAndHideIsAccepted() throws Exception {
        Harness.start();
        DYADMgr.hide("");
        DYADMgr.show("level-3", 4);
        assertTrue(Harness.answer(4, "EVENT_FAIL").contains("ad not inited - level-3"));
        // hide sends nothing to the script, so the failure is the only line.
        assertEquals(1, Harness.script().size());
    }
}
