/*
 * Checks the start-up milestone holder, a single shared instance where handlers are queued against
 * a milestone id and a position. Queued handlers stay idle until recordStep or reachMilestone
 * marks the milestone. They then run on the main looper, which the tests drain with Robolectric
 * before asserting. Each test uses its own milestone ids, because the holder instance is shared.
 */
package com.norveza.android.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Start-up milestones, as the Application and the splash screen use them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextHolderTest {

    /**
     * Holds one "name+milestoneId:step" entry per handler call, in call order, so a single string
     * compare checks both order and count.
     */
    private final List<String> mLog = new ArrayList<String>();

    /**
     * The handler returns true once step reaches lastStep, and the holder keeps calling it with
     * rising steps until then: lastStep 3 logs steps 0, 1, 2 and 3. getMaxStep reports maxStep
     * unchanged.
     */
    private AppContextHolder.TokenHandler handler(final String name, final int lastStep, final int maxStep) {
        return new AppContextHolder.TokenHandler() {
            @Override
            public boolean handleToken(int milestoneId, int step) {
                mLog.add(name + milestoneId + ":" + step);
                return step >= lastStep;
            }

            @Override
            public int getMaxStep() {
                return maxStep;
            }
        };
    }

    /**
     * Runs every task already queued on the main looper, so handlers posted there have executed
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlersRunInPositionOrderOnceTheMilestoneIsReached() {
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.initMilestones(new int[]{900001});
        // b is registered first but at position 1, and a later at position 0. The log shows all of
        // a's steps before b's, so the run order follows position, not registration order.
        holder.register(900001, 1, handler("b", 0, 0));
        // Steps 0..2 return false, step 3 ends the chain (as the splash screen's position jobs).
        holder.register(900001, 0, handler("a", 3, 100));
        idle();
        // Draining the looper alone runs nothing while the milestone is still unreached.
        assertEquals(0, mLog.size());

        holder.recordStep(900001);
        idle();
        assertEquals("[a900001:0, a900001:1, a900001:2, a900001:3, b900001:0]", mLog.toString());

        // Registered after the milestone (as checkSigAsync is): runs too, once.
        holder.registerHandler(900001, 1, handler("c", 5, 0));
        // Reaching the milestone again runs only the new handler c. The log shows a and b are not
        // repeated.
        holder.reachMilestone(900001);
        idle();
        assertEquals("[a900001:0, a900001:1, a900001:2, a900001:3, b900001:0, c900001:0]", mLog.toString());
    }

    @Test
    public void timeoutRunsTheHandlerWhenTheMilestoneIsLate() {
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.initMilestones(new int[]{900002, 900003});
        // Both handlers share a 10000 ms timeout, so after 9 seconds of looper time neither has
        // fired.
        holder.registerHandlerWithTimeout(900002, 0, 10000L, handler("t", 0, 0));
        holder.registerHandlerWithTimeout(900003, 0, 10000L, handler("u", 0, 0));

        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(0, mLog.size());
        // Reaching 900003 runs u at once, well before its timeout.
        holder.reachMilestone(900003);
        idle();
        assertEquals("[u900003:0]", mLog.toString());

        // Two more seconds bring the total to 11 s, past t's 10 s timeout. t therefore runs with
        // step 0 even though 900002 was never reached, and u does not run again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("[u900003:0, t900002:0]", mLog.toString());

        // Reaching the milestone later runs the handler no second time.
        holder.reachMilestone(900002);
        idle();
        assertEquals("[u900003:0, t900002:0]", mLog.toString());
    }
}
