/*
 * Tests PlayScreen on the booted phone: power-ups caught on the paddle, ball bounces, and where
 * game over leads when no top score is beaten. Each test first calls inPlay to restart area 0 of
 * zone 0 and enter state 5. It then edits the private ball arrays by reflection on the event
 * thread and waits with waitFor, since the game loop moves the ball on its own.
 */
package fenvaNex;

import static fenvaNex.Phone.get;
import static fenvaNex.Phone.onPhone;
import static fenvaNex.Phone.press;
import static fenvaNex.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayScreenTest {

    private static PMIDlet m;
    private static PlayScreen play;

    @BeforeClass
    public static void boot() throws Exception {
        m = Phone.boot();
        play = m.playScreen;
    }

    /** The first area, in play, with the ball held on the paddle. */
    private static void inPlay() throws Exception {
        onPhone(() -> {
            play.stage = 0;
            play.zone = 0;
            // Three is passed here, and the 1up check later expects four lives after one catch.
            m.startStage(0, 0, 3);
        });
        press(Canvas.KEY_NUM5);
        assertEquals(5, play.state);
    }

    private static int[] ints(String name) {
        return (int[]) get(play, name);
    }

    private static int activeBalls() {
        int n = 0;
        for (boolean active : (boolean[]) get(play, "ballActive")) {
            n += active ? 1 : 0;
        }
        return n;
    }

    /** Drops a power-up onto the paddle and waits until the game has done what it gives. */
    private static void caught(int type, String what, Callable<Boolean> done) throws Exception {
        inPlay();
        onPhone(() -> {
            // Sticky, power-up 2, is switched on before every other catch. That way each check can
            // see the new power-up end the old one or free the held ball. For the sticky catch
            // itself, sticky starts off.
            play.powerUps[2] = type != 2;
            // The clock is set to 1:00 so the clock power-up's reset to 2:30 shows up plainly.
            m.gameScreen.ticker.setTime(1, 0);
            // The particle is placed at the paddle's x, 8 pixels above its y, so it lands on the
            // paddle.
            play.addParticle(type, (Integer) get(play, "paddleX"), (Integer) get(play, "paddleY") - 8, 0);
        });
        waitFor(what, done);
    }

    @Test
    public void caughtPowerUpsChangeThePaddleTheBallsLivesScoreAndClock() throws Exception {
        caught(2, "sticky", () -> play.powerUps[2]);
        // Catching shot clears sticky, and that lets the held ball go.
        caught(3, "shot, which lets the held ball go", () -> play.powerUps[3] && !play.powerUps[2]);
        caught(4, "long", () -> play.powerUps[4] && !play.powerUps[3]);
        caught(5, "short", () -> play.powerUps[5] && !play.powerUps[4]);
        // Two new balls join the first, making three active.
        caught(6, "two more balls", () -> activeBalls() == 3);
        caught(7, "1up", () -> play.lives == 4);
        caught(8, "+100", () -> play.score >= 100);
        // seconds >= 29 allows one tick to pass after the reset to 2:30.
        caught(9, "the clock back to 2:30", () -> m.gameScreen.ticker.minutes == 2 && m.gameScreen.ticker.seconds >= 29);
    }

    @Test
    public void theBallBouncesOffTheWallsAndThePaddle() throws Exception {
        inPlay();
        onPhone(() -> {
            play.powerUps[2] = false;
            ((boolean[]) get(play, "ballOnPaddle"))[0] = false;
            // Fine coordinates are pixels times eight. Fine x 8 is pixel 1, and with vx -40 the
            // ball heads straight into the left wall.
            ints("ballXFine")[0] = 8;
            ints("ballYFine")[0] = 100 << 3;
            ints("ballVx")[0] = -40;
            ints("ballVy")[0] = 40;
        });
        waitFor("the left wall", () -> ints("ballVx")[0] > 0);
        // 166 << 3 moves the ball to pixel 166, which forces the right-wall bounce.
        onPhone(() -> ints("ballXFine")[0] = 166 << 3);
        waitFor("the right wall", () -> ints("ballVx")[0] < 0);
        onPhone(() -> {
            // The ball is placed 10 right of paddleX and 14 above paddleY, moving straight down,
            // so it meets the paddle and vy turns negative.
            ints("ballXFine")[0] = ((Integer) get(play, "paddleX") + 10) << 3;
            ints("ballYFine")[0] = ((Integer) get(play, "paddleY") - 14) << 3;
            ints("ballVx")[0] = 0;
            ints("ballVy")[0] = 40;
        });
        waitFor("the paddle", () -> ints("ballVy")[0] < 0);
    }

    @Test
    public void gameOverWithoutATopScoreGoesToTheMainMenuOnTheRightEntry() throws Exception {
        // Two rounds: zone -1 with no zone done, then zone 0 with zone 1 done.
        for (int zone = -1; zone < 1; zone++) {
            inPlay();
            final boolean zoneDone = zone == 0;
            onPhone(() -> {
                m.menuScreen.zonesDone[0] = zoneDone;
                m.menuScreen.topScore = 1000;
                play.lives = 1;
                // One life left, plus the ball moved down to pixel 170, ends the game.
                ints("ballYFine")[0] = 170 << 3;
            });
            waitFor("game over", () -> play.state == 1);
            press(Canvas.KEY_NUM5);
            assertEquals(0, m.gameScreen.screen);
            assertEquals(2, m.menuScreen.state);
            assertEquals(1000, m.menuScreen.topScore);
            assertEquals("CONTINUE once a zone is done, else NEW GAME", zoneDone ? 0 : 1, m.menuScreen.selected);
        }
    }
}
