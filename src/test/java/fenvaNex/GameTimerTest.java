/*
 * Checks that GameTimer counts down only while its ticking flag is set and paused is clear. Three
 * timers start at 1:00, and only the one left ticking and unpaused loses seconds, borrowing a
 * minute to go from 1:00 to 0:59 and then 0:58. The other two are read only after that, so they
 * have had the same two seconds in which to change.
 */
package fenvaNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameTimerTest {

    @Test
    public void countsDownOnlyWhileTickingAndUnpausedBorrowingAMinute() throws Exception {
        PMIDlet m = Phone.boot();
        GameTimer counting = new GameTimer(m.gameScreen, (short) 50);
        GameTimer notTicking = new GameTimer(m.gameScreen, (short) 50);
        GameTimer paused = new GameTimer(m.gameScreen, (short) 50);
        counting.setTime(1, 0);
        notTicking.setTime(1, 0);
        paused.setTime(1, 0);
        notTicking.ticking = false;
        notTicking.paused = false;
        counting.paused = false;
        Phone.waitFor("a second off 1:00", () -> counting.minutes == 0 && counting.seconds == 59);
        Phone.waitFor("another second", () -> counting.seconds == 58);
        assertEquals(1, notTicking.minutes);
        assertEquals(0, notTicking.seconds + notTicking.millis);
        assertEquals(1, paused.minutes);
        assertEquals(0, paused.seconds + paused.millis);
    }
}
