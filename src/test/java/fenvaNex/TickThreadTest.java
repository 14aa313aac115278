/*
 * Checks that setting stop ends a TickThread both while it is idle and while it is ticking after
 * pendingValue is set to 53. Each time the test joins the thread for up to five seconds and then
 * asserts it is no longer alive.
 */
package fenvaNex;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TickThreadTest {

    @Test
    public void theStopFlagEndsTheThreadWhetherIdleOrTicking() throws Exception {
        final int[] ticks = new int[1];
        TickThread idle = new TickThread(tick -> ticks[0]++);
        idle.start();
        Thread.sleep(100);
        idle.stop = true;
        idle.join(5000);
        assertFalse("stopped while waiting for a value", idle.isAlive());

        TickThread ticking = new TickThread(tick -> ticks[0]++);
        ticking.pendingValue = 53;
        ticking.start();
        Phone.waitFor("a tick", () -> ticks[0] > 0);
        ticking.stop = true;
        ticking.join(5000);
        assertFalse("stopped while ticking", ticking.isAlive());
    }
}
